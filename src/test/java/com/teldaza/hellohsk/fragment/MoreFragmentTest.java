/*
 * Tests of the "more" tab of MainTabActivity and the screens it opens. They cover the user header
 * for guests and registered users, log-out, the about screen, the language choice, the feedback
 * email, sharing, a guest creating a profile, cache clearing, app recommendations and orders.
 * Users come from the Screens helpers, taps go through performClick, and dialogs and started
 * intents are read through Robolectric shadows. Tests that wait on the server poll with
 * Screens.await.
 */
package com.teldaza.hellohsk.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.Screens;
import com.teldaza.hellohsk.activity.FacebookShareActivity;
import com.teldaza.hellohsk.activity.SharedDialogActivity;
import com.teldaza.hellohsk.activity.frame.MainTabActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.activity.frame.StartPageActivity;
import com.teldaza.hellohsk.activity.membership.MyOrderActivity;
import com.teldaza.hellohsk.activity.more.AboutUsActivity;
import com.teldaza.hellohsk.activity.more.AppRecommendActivity;
import com.teldaza.hellohsk.activity.user.GuestRegisterActivity;
import com.teldaza.hellohsk.activity.user.LoginActivity;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.UserInfoUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MoreFragmentTest {
	/**
	 * Returns the root view of the "more" tab.
	 */
	private static View more(MainTabActivity main) {
		return Screens.tab(main, "more").getView();
	}

	/**
	 * Reads the text of the TextView with the given id under the given view.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void theHeaderShowsAGuestAndARegisteredUser() {
		MainTabActivity main = Screens.signInAsGuest();
		View guest = more(main);
		// A guest's header reads "Guest" and offers the create-profile row.
		assertEquals("Guest", text(guest, R.id.setting_user_name_value));
		assertEquals(View.VISIBLE, guest.findViewById(R.id.setting_create_profile).getVisibility());

		UserInfoUtil.getInstance(main).setExitStatus();
		String email = Screens.newAccount("pw");
		View user = more(Screens.signIn(email, "pw"));
		assertEquals(email.substring(0, email.indexOf('@')), text(user, R.id.setting_user_name_value));
		assertEquals("0", text(user, R.id.setting_hsbi_value));
		assertEquals(View.GONE, user.findViewById(R.id.setting_create_profile).getVisibility());
		assertEquals(View.GONE, user.findViewById(R.id.setting_user_vip_value).getVisibility());
	}

	@Test
	public void logOutClearsTheUserAndReturnsToSignIn() {
		MainTabActivity main = Screens.signInAsGuest();
		// About is opened first so that log-out must finish the activity above main as well as
		// main itself.
		more(main).findViewById(R.id.setting_about_me).performClick();
		AboutUsActivity about = Screens.next(AboutUsActivity.class);
		more(main).findViewById(R.id.setting_exit).performClick();
		Screens.next(LoginActivity.class);
		assertFalse(UserInfoUtil.getInstance(main).getSignStatus());
		assertTrue(main.isFinishing());
		assertTrue(about.isFinishing());
		// Log-out also removes main from the application's list of open activities.
		assertFalse(MyApplication.getInstance().getAllAtys().contains(main));
	}

	@Test
	public void aboutShowsTheNameAndVersion() {
		more(Screens.signInAsGuest()).findViewById(R.id.setting_about_me).performClick();
		AboutUsActivity about = Screens.next(AboutUsActivity.class);
		// The text sits in the about screen's own layout, so it is looked up from the window's
		// decor view.
		assertTrue(text(about.getWindow().getDecorView(), R.id.txt_aboutus).contains("HelloHSK"));
		assertTrue(text(about.getWindow().getDecorView(), R.id.txt_aboutus).contains("V 1.0"));
	}

	@Test
	public void theLanguageIsStoredAndTheAppRestarts() {
		MainTabActivity main = Screens.signInAsGuest();
		more(main).findViewById(R.id.setting_app_language).performClick();
		// Item 1 of the language dialog stores "ja" under SYSTEM_LANGUAGE in the "M_PREFERENCES"
		// preferences and restarts the app at the start page.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Screens.next(StartPageActivity.class);
		assertEquals("ja", main.getSharedPreferences("M_PREFERENCES", 0).getString("SYSTEM_LANGUAGE", null));
	}

	@Test
	public void feedbackIsAnEmailWithTheLog() throws Exception {
		MainTabActivity main = Screens.signInAsGuest();
		// The test creates the log file so the feedback mail has a file to attach.
		File log = new File(MainTabActivity.logFile);
		log.getParentFile().mkdirs();
		log.createNewFile();
		more(main).findViewById(R.id.setting_feedback).performClick();
		// The mail is wrapped in a chooser intent; its EXTRA_INTENT holds the ACTION_SEND intent,
		// whose recipient and attachment are checked.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Constants.FEEDBACK_EMAIL_TO[0], email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals(Uri.fromFile(log), email.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void sharesOnFacebookAndWeibo() {
		View view = more(Screens.signInAsGuest());
		view.findViewById(R.id.setting_shared).performClick();
		// Item 0 of the share dialog is Facebook: sending there shows the share-success toast.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		FacebookShareActivity facebook = Screens.next(FacebookShareActivity.class);
		Screens.click(facebook, R.id.share_send);
		assertEquals(facebook.getString(R.string.share_success), Screens.lastToast());

		view.findViewById(R.id.setting_shared).performClick();
		// Item 1 opens SharedDialogActivity, which finishes once the send button is tapped.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		SharedDialogActivity weibo = Screens.next(SharedDialogActivity.class);
		Screens.click(weibo, R.id.share_send);
		assertTrue(weibo.isFinishing());
	}

	@Test
	public void aGuestCreatesAProfile() {
		MainTabActivity main = Screens.signInAsGuest();
		View view = more(main);
		view.findViewById(R.id.setting_create_profile).performClick();
		// Create profile is started for a result, and the captured request is used to build a
		// GuestRegisterActivity whose result can be read.
		ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
		Screens.next(GuestRegisterActivity.class);
		GuestRegisterActivity register = Robolectric.buildActivity(GuestRegisterActivity.class, request.intent).setup()
				.get();
		String email = "guest" + System.nanoTime() + "@mail.example";
		((EditText) register.findViewById(R.id.email)).setText(email);
		((EditText) register.findViewById(R.id.password)).setText("pw");
		Screens.click(register, R.id.register_button);
		Screens.await(register::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
		// Robolectric does not pass the result from one activity to another, so the test hands it
		// to main by hand. The header then updates in the same view: the email's local part
		// appears and the create-profile row hides.
		shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(email.substring(0, email.indexOf('@')), text(view, R.id.setting_user_name_value));
		assertEquals(View.GONE, view.findViewById(R.id.setting_create_profile).getVisibility());
	}

	@Test
	public void clearCacheEmptiesThePictureCachesAndShowsItsPopup() throws Exception {
		View more = more(Screens.signInAsGuest());
		ImageLoader pictures = ImageLoader.getInstance();
		// Puts one file in the image loader's disk cache and one bitmap in its memory cache, so
		// clearing has something to remove.
		pictures.getDiskCache().save("http://www.studyapp.example/uploads/a.png", new java.io.ByteArrayInputStream(new byte[] { 1 }), null);
		pictures.getMemoryCache().put("http://www.studyapp.example/uploads/a.png_1x1", android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888));
		File picture = pictures.getDiskCache().get("http://www.studyapp.example/uploads/a.png");
		assertTrue(picture.exists());
		// Clearing deletes the cached file, empties the memory cache and shows a popup.
		more.findViewById(R.id.setting_clearcache).performClick();
		assertFalse(picture.exists());
		assertTrue(pictures.getMemoryCache().keys().isEmpty());
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void appRecommendationsListTheMakersOtherApps() {
		// The recommendations screen is built directly, not opened from the tab, and its list
		// fills in later with a single entry.
		AppRecommendActivity apps = Robolectric.buildActivity(AppRecommendActivity.class).setup().get();
		android.widget.ListView list = (android.widget.ListView) apps.findViewById(R.id.word_lv);
		Screens.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		assertEquals("HelloPinyin", text(list.getAdapter().getView(0, null, list), R.id.app_name));
	}

	@Test
	public void myOrdersOpensTheOrders() {
		// The my-orders row opens the orders screen.
		more(Screens.signInAsGuest()).findViewById(R.id.setting_my_order).performClick();
		Screens.next(MyOrderActivity.class);
	}
}
