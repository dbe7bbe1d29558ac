/*
 * Checks the e-mail and password fields in order, builds a registration request from them plus the
 * device code and the app's product id and language, and runs it on a worker thread. The reply is
 * handled back on the UI thread. A null result becomes a connection-failure toast, a refused reply
 * puts the server's message on the e-mail field, and a success goes on to registered. Subclasses
 * can swap the layout, the request or the success step through the protected getLayoutId,
 * registerCall and registered.
 */
package com.teldaza.hellohsk.activity.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.squareup.okhttp.Call;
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
	protected EditText mEmailView;
	protected EditText mPasswordView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must hold views with the ids email, password and register_button;
		// findViewById returns null for a missing id, and the calls below would then throw.
		setContentView(getLayoutId());
		mEmailView = (EditText) findViewById(R.id.email);
		mPasswordView = (EditText) findViewById(R.id.password);
		findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				attemptRegister();
			}
		});
	}

	protected int getLayoutId() {
		return R.layout.activity_register;
	}

	private void attemptRegister() {
		// Old errors are cleared first so only this attempt's failure shows; the checks stop at
		// the first one that fails, so at most one field gets an error.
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
			register(registerCall(email, password), email);
		}
	}

	/** The request that registers the e-mail and password. */
	protected Call registerCall(String email, String password) {
		MyApplication app = MyApplication.getInstance();
		return new NetWorkService().getCallToUserReg(password, email, Utils.getUniqueCode(this), app.getProductId(),
				app.getLanguage());
	}

	protected void register(final Call call, final String email) {
		// Disabled until the reply arrives so a second tap cannot send a second request; it is
		// enabled again on the UI thread whatever the outcome.
		findViewById(R.id.register_button).setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A blocking network call, hence the worker thread; views are touched only inside
				// runOnUiThread.
				final UserInfoBean bean = HttpUtils.getResult(UserInfoBean.class, call);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.register_button).setEnabled(true);
						if (bean == null) {
							UIUtils.showToast(RegisterActivity.this, getString(R.string.error_login_conn_failed),
									Toast.LENGTH_SHORT);
						} else if (!bean.isSuccess()) {
							mEmailView.setError(bean.getMessage());
							mEmailView.requestFocus();
						} else {
							registered(bean, email);
						}
					}
				});
			}
		}).start();
	}

	/** The account is made: back to sign-in with its e-mail. */
	protected void registered(UserInfoBean bean, String email) {
		UIUtils.showToast(this, getString(R.string.register_success), Toast.LENGTH_SHORT);
		// CLEAR_TOP closes the screens above a LoginActivity already in the task, and the e-mail
		// travels as EXTRA_EMAIL so sign-in can fill it in.
		startActivity(new Intent(this, LoginActivity.class).putExtra(LoginActivity.EXTRA_EMAIL, email)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		finish();
	}
}
