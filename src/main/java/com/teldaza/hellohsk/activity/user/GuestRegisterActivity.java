/*
 * Reuses the register screen's form and flow, changing its layout, the request it builds and what
 * happens after success. A Twitter login builds a user from the session and goes through the same
 * register step. A successful answer marks the stored user as signed in and no longer a guest,
 * both in the saved profile and in the application state.
 */
package com.teldaza.hellohsk.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.pojo.User;
import com.teldaza.hellohsk.pojo.UserInfo;
import com.teldaza.hellohsk.pojo.UserInfoBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

/**
 * Makes a guest a registered user, with an e-mail and password (anonymity/register) or a Twitter identity
 * (anonymity/thirdRegister); answers RESULT_OK once the guest is registered.
 */
public class GuestRegisterActivity extends RegisterActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.setting_create_profile);
		((TwitterLoginButton) findViewById(R.id.twitter_authbutton)).setCallback(new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				MyApplication app = MyApplication.getInstance();
				User user = new User();
				user.setIdentifier("twitter");
				// The numeric Twitter id is sent as text, under the identifier "twitter".
				user.setUserId(String.valueOf(result.data.getUserId()));
				user.setName(result.data.getUserName());
				user.setLanguage(app.getLanguage());
				user.setProductID(app.getProductId());
				register(new NetWorkService().getCallToThirdGuestReg(user, getString(R.string.product_code)), null);
			}

			@Override
			public void failure(TwitterException exception) {
				UIUtils.showToast(GuestRegisterActivity.this, getString(R.string.cancel_thirylogin), Toast.LENGTH_SHORT);
			}
		});
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_guest_register;
	}

	@Override
	protected Call registerCall(String email, String password) {
		MyApplication app = MyApplication.getInstance();
		// Sends both the guest's current e-mail, as held by the application, and the new e-mail
		// typed in, together with the password and the device's unique code.
		return new NetWorkService().getCallToUserGuestReg(password, app.getEmail(), email, Utils.getUniqueCode(this),
				app.getProductId(), app.getLanguage(), getString(R.string.product_code));
	}

	@Override
	protected void registered(UserInfoBean bean, String email) {
		UserInfo userInfo = bean.getUser();
		// Flags are set before saving, so the stored profile and the application's guest flag
		// agree: signed in, and not a guest (0).
		userInfo.setSignStatus(true);
		userInfo.setIsGuest(0);
		UserInfoUtil.getInstance(this).setUserInfo(userInfo);
		MyApplication.getInstance().setIsGuest(0);
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Twitter button must be given the result of its sign-in activity, or its callback
		// never fires.
		super.onActivityResult(requestCode, resultCode, data);
		((TwitterLoginButton) findViewById(R.id.twitter_authbutton)).onActivityResult(requestCode, resultCode, data);
	}
}
