/*
 * Robolectric tests that drive the sign-in screen through its widgets and then check the user that
 * UserInfoUtil has stored. Each test opens the screen with Screens.toLogin, types into the email
 * and password fields, submits, and waits for the next activity with Screens.next. Results that
 * depend on a server reply arrive later, so those checks poll with Screens.await instead of
 * asserting at once. The sign-in tests use accounts from Screens.newAccount, which returns an
 * email whose password is the argument given.
 */
package com.teldaza.hellohsk.activity.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.frame.MainTabActivity;
import com.teldaza.hellohsk.pojo.GetBalanceBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Sets both fields and taps the sign-in button, so the form is submitted through the button's
	 * click handler rather than the keyboard action.
	 */
	private static void fill(LoginActivity login, String email, String password) {
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText(password);
		Screens.click(login, R.id.sign_in_button);
	}

	/**
	 * Returns the error shown on the given EditText, or null when the field has none; the poll in
	 * the second test waits on that null.
	 */
	private static CharSequence error(LoginActivity login, int id) {
		return ((EditText) login.findViewById(id)).getError();
	}

	@Test
	public void signsInWithEmailAndPassword() {
		LoginActivity login = Screens.toLogin();
		String email = Screens.newAccount("secret");
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.password)).setText("secret");
		((EditText) login.findViewById(R.id.password)).onEditorAction(EditorInfo.IME_ACTION_SEND);
		// The password field's send action submits the form here, so this covers the keyboard
		// path; the main tabs opening is what shows that sign-in worked.
		MainTabActivity main = Screens.next(MainTabActivity.class);
		assertEquals(email, UserInfoUtil.getInstance(main).getEmail());
		// An IsGuest value of 0 marks a registered account, as opposed to a guest session.
		assertEquals(0, UserInfoUtil.getInstance(main).getIsGuest());
	}

	@Test
	public void theFormChecksItsFieldsAndARefusedSignInShowsTheServersMessage() {
		LoginActivity login = Screens.toLogin();
		// Empty fields fail the form's own checks before any request is made, so both errors are
		// already set and are asserted without waiting.
		fill(login, "", "");
		assertEquals(login.getString(R.string.error_invalid_account), error(login, R.id.email));
		assertEquals(login.getString(R.string.error_password_required), error(login, R.id.password));

		fill(login, Screens.newAccount("secret"), "wrong");
		// A wrong password passes the local checks and is refused by the server, whose message
		// lands on the email field later. That message is the server's text, not a string
		// resource.
		Screens.await(() -> error(login, R.id.email) != null);
		assertEquals("Wrong e-mail or password.", error(login, R.id.email).toString());
	}

	@Test
	public void registersThenSignsInWithThatAccount() {
		LoginActivity login = Screens.toLogin();
		Screens.click(login, R.id.go_register);
		RegisterActivity register = Screens.next(RegisterActivity.class);
		((EditText) register.findViewById(R.id.email)).setText("not-an-email");
		// A malformed address is refused by the register form itself, so the error is asserted
		// straight after the click.
		Screens.click(register, R.id.register_button);
		assertEquals(register.getString(R.string.error_invalid_email),
				((EditText) register.findViewById(R.id.email)).getError());

		// nanoTime gives each run a different address for the new account.
		String email = "new" + System.nanoTime() + "@mail.example";
		((EditText) register.findViewById(R.id.email)).setText(email);
		((EditText) register.findViewById(R.id.password)).setText("pw1");
		Screens.click(register, R.id.register_button);
		LoginActivity again = Screens.next(LoginActivity.class);
		// After registering, the sign-in screen opens again with the new email already filled in.
		assertEquals(email, ((EditText) again.findViewById(R.id.email)).getText().toString());
		fill(again, email, "pw1");
		Screens.next(MainTabActivity.class);
	}

	@Test
	public void forgottenPasswordShowsTheServersMessage() {
		LoginActivity login = Screens.toLogin();
		((EditText) login.findViewById(R.id.email)).setText("bad");
		// Here a bad email is reported as a toast, not as a field error.
		Screens.click(login, R.id.forget_pwd_tv);
		assertEquals(login.getString(R.string.error_invalid_email), Screens.lastToast());

		String email = Screens.newAccount("pw");
		((EditText) login.findViewById(R.id.email)).setText(email);
		Screens.click(login, R.id.forget_pwd_tv);
		Screens.await(() -> Screens.lastToast().startsWith("A new password"));
	}

	@Test
	public void twitterAndWeiboSignInWithoutAnEmail() {
		LoginActivity login = Screens.toLogin();
		Screens.click(login, R.id.twitter_authbutton);
		MainTabActivity main = Screens.next(MainTabActivity.class);
		// The Twitter account's uid is kept so it can be compared with the Weibo account's uid
		// later.
		String twitterUid = UserInfoUtil.getInstance(main).getUid();

		// Signs the Twitter user out before the second provider is tried.
		UserInfoUtil.getInstance(main).setExitStatus();
		LoginActivity again = Screens.toLogin();
		Screens.click(again, R.id.weibo_authButton);
		Screens.next(MainTabActivity.class);
		// Each provider signs in to its own account, so the uid stored after the Weibo sign-in
		// differs from the Twitter one.
		assertNotEquals(twitterUid, UserInfoUtil.getInstance(main).getUid());
	}

	@Test
	public void theTabsRefreshTheUsersInfoFromTheServer() {
		String email = Screens.newAccount("pw");
		MainTabActivity main = Screens.signIn(email, "pw");
		// A new account starts with 0 gold.
		assertEquals(0, UserInfoUtil.getInstance(main).getGoldNum());
		// Claims daily task "1" straight on the server, bypassing the UI. The balance of "10" is
		// that task's income, and the app's local copy still reads 0.
		GetBalanceBean task = HttpUtils.getResult(GetBalanceBean.class,
				new NetWorkService().getCallToDoEveryDayTask(email, "en", "hsk4", "1"));
		assertEquals("10", task.getBalance());

		// Relaunching the main tabs with NEED_REFRESH_USERINFO set makes them fetch the user
		// again, so the local gold count goes from 0 to 10.
		MainTabActivity refreshed = org.robolectric.Robolectric.buildActivity(MainTabActivity.class,
				main.getIntent().putExtra(MainTabActivity.NEED_REFRESH_USERINFO, true)).setup().get();
		Screens.await(() -> UserInfoUtil.getInstance(refreshed).getGoldNum() == 10);
		assertEquals("", UserInfoUtil.getInstance(refreshed).getRole());
	}
}
