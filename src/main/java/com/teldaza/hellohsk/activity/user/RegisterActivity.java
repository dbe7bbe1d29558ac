package com.teldaza.hellohsk.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.pojo.UserInfoBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.Utils;

/** Makes an account with e-mail and password, then goes back to sign-in with the e-mail filled in. */
public class RegisterActivity extends BaseActivity {
	private EditText mEmailView;
	private EditText mPasswordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptRegister();
			}
		});
	}

	private void attemptRegister() {
		mEmailView.setError(null);
		mPasswordView.setError(null);
		final String email = mEmailView.getText().toString();
		final String password = mPasswordView.getText().toString();
		if (TextUtils.isEmpty(email)) {
			mEmailView.setError(getString(R.string.error_email_required));
			mEmailView.requestFocus();
		} else if (!Utils.isEmailValid(email)) {
			mEmailView.setError(getString(R.string.error_invalid_email));
			mEmailView.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			mPasswordView.setError(getString(R.string.error_password_required));
			mPasswordView.requestFocus();
		} else if (!Utils.isNetworkValid(this)) {
			UIUtils.showToast(this, getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
		} else {
			findViewById(R.id.register_button).setEnabled(false);
			new Thread(new Runnable() {
				@Override
				public void run() {
					MyApplication app = MyApplication.getInstance();
					final UserInfoBean bean = HttpUtils.getResult(UserInfoBean.class,
							new NetWorkService().getCallToUserReg(password, email,
									Utils.getUniqueCode(RegisterActivity.this), app.getProductId(), app.getLanguage()));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							registerResult(bean, email);
						}
					});
				}
			}).start();
		}
	}

	private void registerResult(UserInfoBean bean, String email) {
		findViewById(R.id.register_button).setEnabled(true);
		if (bean == null) {
			UIUtils.showToast(this, getString(R.string.error_login_conn_failed), Toast.LENGTH_SHORT);
		} else if (!bean.isSuccess()) {
			mEmailView.setError(bean.getMessage());
			mEmailView.requestFocus();
		} else {
			UIUtils.showToast(this, getString(R.string.register_success), Toast.LENGTH_SHORT);
			startActivity(new Intent(this, LoginActivity.class).putExtra(LoginActivity.EXTRA_EMAIL, email)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			finish();
		}
	}
}
