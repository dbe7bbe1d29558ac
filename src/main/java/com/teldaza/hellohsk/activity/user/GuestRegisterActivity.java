package com.teldaza.hellohsk.activity.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.Call;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.pojo.User;
import com.teldaza.hellohsk.pojo.UserInfo;
import com.teldaza.hellohsk.pojo.UserInfoBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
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
public class GuestRegisterActivity extends BaseActionbarActivity {
	private EditText mEmailView;
	private EditText mPasswordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guest_register);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.setting_create_profile);
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptRegister();
			}
		});
		((TwitterLoginButton) findViewById(R.id.twitter_authbutton)).setCallback(new Callback<TwitterSession>() {
			@Override
			public void success(Result<TwitterSession> result) {
				MyApplication app = MyApplication.getInstance();
				User user = new User();
				user.setIdentifier("twitter");
				user.setUserId(String.valueOf(result.data.getUserId()));
				user.setName(result.data.getUserName());
				user.setLanguage(app.getLanguage());
				user.setProductID(app.getProductId());
				register(new NetWorkService().getCallToThirdGuestReg(user, getString(R.string.product_code)));
			}

			@Override
			public void failure(TwitterException exception) {
				UIUtils.showToast(GuestRegisterActivity.this, getString(R.string.cancel_thirylogin), Toast.LENGTH_SHORT);
			}
		});
	}

	private void attemptRegister() {
		String email = mEmailView.getText().toString();
		String password = mPasswordView.getText().toString();
		if (TextUtils.isEmpty(email)) {
			mEmailView.setError(getString(R.string.error_email_required));
		} else if (!Utils.isEmailValid(email)) {
			mEmailView.setError(getString(R.string.error_invalid_email));
		} else if (TextUtils.isEmpty(password)) {
			mPasswordView.setError(getString(R.string.error_password_required));
		} else {
			MyApplication app = MyApplication.getInstance();
			register(new NetWorkService().getCallToUserGuestReg(password, app.getEmail(), email,
					Utils.getUniqueCode(this), app.getProductId(), app.getLanguage(), getString(R.string.product_code)));
		}
	}

	private void register(final Call call) {
		findViewById(R.id.register_button).setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final UserInfoBean bean = HttpUtils.getResult(UserInfoBean.class, call);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						registerResult(bean);
					}
				});
			}
		}).start();
	}

	private void registerResult(UserInfoBean bean) {
		findViewById(R.id.register_button).setEnabled(true);
		if (bean == null || !bean.isSuccess() || bean.getUser() == null) {
			UIUtils.showToast(this, bean == null ? getString(R.string.error_login_conn_failed) : bean.getMessage(),
					Toast.LENGTH_SHORT);
			return;
		}
		UserInfo userInfo = bean.getUser();
		userInfo.setSignStatus(true);
		userInfo.setIsGuest(0);
		UserInfoUtil.getInstance(this).setUserInfo(userInfo);
		MyApplication.getInstance().setIsGuest(0);
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		((TwitterLoginButton) findViewById(R.id.twitter_authbutton)).onActivityResult(requestCode, resultCode, data);
	}
}
