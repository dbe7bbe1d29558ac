/*
 * Runs the login screen, which offers four ways in: an email and password account, Twitter, Weibo
 * and a guest login, plus a forgot-password request. Each path starts its network call on a new
 * background thread. That thread writes the parsed reply into userInfoBean or forgetBean, then
 * posts a numbered message to mHandler. mHandler runs on the main thread, hides the spinner and
 * hands off to a result method, which saves the user, records a login event and opens
 * MainTabActivity, or else shows the server or connection error. showProgress swaps the form and
 * the status view while a request is pending.
 */
package com.teldaza.hellohsk.activity.user;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActivity;
import com.teldaza.hellohsk.activity.frame.MainTabActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.pojo.BaseBean;
import com.teldaza.hellohsk.pojo.UserInfo;
import com.teldaza.hellohsk.pojo.UserInfoBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.SharedPreferenceUtils;
import com.teldaza.hellohsk.utils.SinaAccessTokenKeeper;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.widget.LoginButton;
import com.squareup.okhttp.Call;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.core.models.User;
import com.twitter.sdk.android.core.services.AccountService;

@SuppressLint("HandlerLeak")
public class LoginActivity extends BaseActivity {
	
	/**
	 * Log tag used only when an account login fails.
	 */
	private static final String TAG = "LoginActivity";
    /**
     * Use this for username/password LOGIN
     */
    public static final String EXTRA_EMAIL = "com.example.android.authenticatordemo.extra.EMAIL";

    /**
     * Set in attemptLogin on the main thread and read later by the userLogin worker thread, so
     * they hold the values typed at the moment of the attempt.
     */
    private String mEmail;
    private String mPassword;
    private View mLoginFormView;
    private View mLoginStatusView;
    /**
     * Kept as fields so onActivityResult can forward SDK results to them.
     */
    private TwitterLoginButton twitterLoginBtn ;
    private LoginButton weiboLogin;
    /**
     * True for two seconds after the first Back press; a second Back press in that window sends
     * the user to the home screen.
     */
    private boolean wantExit = false;
    /**
     * Reply of the last account, third-party or guest login. Written by a worker thread, read by a
     * result method after the handler message, and reset to null once handled so a stale reply is
     * never reused.
     */
    private UserInfoBean userInfoBean;
    /**
     * Reply of the forgot-password request, written by its worker thread and read by
     * forgetPwdResult.
     */
    private BaseBean forgetBean;
    
    /**
     * The message codes are: 0 is a third-party login reply, 3 an account login reply, 1 a
     * connection failure before any reply, 2 a guest login reply and 4 a forgot-password reply.
     * Every case hides the spinner first, because each request showed it when it started.
     */
    private Handler mHandler = new Handler() {
    	public void handleMessage(Message msg) {
    		switch(msg.what) {
    		case 0:
    			showProgress(false);
    			// flag 0 marks the user as not a guest, and loginType 1 selects third-party
    			// handling, so failures clear the Twitter and Weibo sessions.
    			loginResult(0, 1);
    			break;
    		case 3:
    			showProgress(false);
    			// loginType 0 reports any failure on the email field rather than in a toast.
    			loginResult(0, 0);
    			break;
    		case 1:
    			showProgress(false);
    			UIUtils.showToast(getBaseContext(), getString(R.string.error_login_conn_failed), Toast.LENGTH_SHORT);
    			break;
    		case 2:
    			showProgress(false);
    			touristLoginResult();
    			break;
    		case 4:
    			showProgress(false);
    			forgetPwdResult();
    			break;
    		}
    	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);     
        setContentView(R.layout.activity_login);
        // Set up the login form.  
        mEmail = getIntent().getStringExtra(EXTRA_EMAIL);
        EditText mEmailView = (EditText) findViewById(R.id.email);
        mEmailView.setText(mEmail);
        
        EditText mPasswordView = (EditText) findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only these two editor actions submit the form and return true to consume the
                // event; any other action returns false and keeps its default behaviour.
                if (id == R.id.login || id == EditorInfo.IME_ACTION_SEND) {
                	attemptLogin();
                    return true;
                }
                return false;
            }
        });
        
        mLoginFormView = findViewById(R.id.login_form);
        mLoginStatusView = findViewById(R.id.login_status);        
        
        twitterLoginBtn  = (TwitterLoginButton)findViewById(R.id.twitter_authbutton);
        // Removes the SDK button's icon and text so only the custom background image shows.
        twitterLoginBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        twitterLoginBtn.setText("");
        twitterLoginBtn.setBackgroundResource(R.drawable.login_twitter_img);
        twitterLoginBtn.setCallback(new Callback<TwitterSession>() {
        	@Override
            public void success(Result<TwitterSession> result) {
        		// A Twitter session alone is not enough: the account is fetched with
        		// verifyCredentials so name, id, image and email can be sent to the server
        		// together with the session token.
        		if(result != null) {
        			showProgress(true);
        			TwitterSession session = result.data;
        			TwitterApiClient twitterApiClient = TwitterCore.getInstance().getApiClient(); 
		        	AccountService mAccountService = twitterApiClient.getAccountService();
		        	mAccountService.verifyCredentials(null, null,
		              	    new Callback<User>() {
		              	        @Override
		              	        public void success(Result<User> result) {
		              	        	if(result != null) {
		              	        		String language = Utils.getLanguage(getBaseContext());
		              					// The server expects "zh-hans" instead of the plain "zh"
		              					// that Utils.getLanguage returns; the Weibo and guest
		              					// paths apply the same mapping.
		              					if("zh".equals(language)) {
		              						language = "zh-hans";
		              					}
		              					String productId = MyApplication.getInstance().getProductId();
		              					User resultUser = result.data;
		              					com.teldaza.hellohsk.pojo.User user = new com.teldaza.hellohsk.pojo.User();
		              					user.setLanguage(language);
		              					user.setIdentifier("twitter");
		              					user.setName(resultUser.name);
		              					user.setToken(session.getAuthToken().token);
		              					user.setUserId(resultUser.idStr);
		              					user.setImage(resultUser.profileImageUrl);
		              					user.setProductID(productId);
		              					user.setEmail(resultUser.email);
		              					thirdLogin(user);
		              	        	}
		              	        }
		              	        @Override
		              	        public void failure(TwitterException e) {
		              	        	// Clears the session that was just created, so a failed
		              	        	// profile lookup does not leave the user half signed in to
		              	        	// Twitter.
		              	        	TwitterCore.getInstance().getSessionManager().clearActiveSession();
		              	        	mHandler.sendEmptyMessage(1);              	        	
		              	        }
		              	    });
        		}
            }
        	@Override
            public void failure(TwitterException exception) {
        		if(exception != null) {
        			showProgress(false);
    				String message = exception.getMessage();
    				// A cancel by the user shows the SDK's own message; any other failure shows
    				// the generic connection error.
    				if(!message.equals("Authorization failed, request was canceled.")) {
    					UIUtils.showToast(getBaseContext(), getString(R.string.error_login_conn_failed), Toast.LENGTH_SHORT);
    				}else {
    					UIUtils.showToast(getBaseContext(), message, Toast.LENGTH_SHORT);
    				}
        		}
            }
        });
        
        weiboLogin = (LoginButton)findViewById(R.id.weibo_authButton);
        // Weibo authorization asks for the "email" scope, and the completion is handled by
        // AuthListener below.
        WeiboAuth.AuthInfo authInfo = new WeiboAuth.AuthInfo(this, getString(R.string.sina_key),
        		"https://api.weibo.com/oauth2/default.html", "email");
        weiboLogin.setWeiboAuthInfo(authInfo, new AuthListener());
     
        findViewById(R.id.guest_login).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The spinner is shown here because touristLogin itself does not show it; message
				// 2 hides it again.
				showProgress(true);
				touristLogin();
			}
		});        
        
        findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        
        findViewById(R.id.forget_pwd_tv).setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				forgetPwd();
			}
		});
    }
    
    /**
     * Opens the registration screen. The View parameter matches a click-handler signature and is
     * not used.
     */
    public void goRegister(View view){
        Intent intent = new Intent(this,RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

       super.onActivityResult(requestCode, resultCode, data);
       // Each login button gets the result so that the SDK flow it launched can finish and call
       // its listener.
       twitterLoginBtn.onActivityResult(requestCode, resultCode, data);        
       if (weiboLogin != null) {
    	   weiboLogin.onActivityResult(requestCode, resultCode, data);
       }
        
    }
    
    public void attemptLogin() {
    	// Only the account login checks the network first; the social and guest paths rely on
    	// their failure callbacks.
    	boolean isNetworkValid = Utils.isNetworkValid(this);
		if (!isNetworkValid) {
			Toast.makeText(getBaseContext(),
					getString(R.string.error_network_unavailable), Toast.LENGTH_LONG)
					.show();
		}else {
	        // Store values at the time of the login attempt.
	    	EditText mEmailView = (EditText) findViewById(R.id.email);
	    	EditText mPasswordView = (EditText) findViewById(R.id.password);
	    	mEmailView.setError(null);
	        mPasswordView.setError(null);
	
	        mEmail = mEmailView.getText().toString();
	        mPassword = mPasswordView.getText().toString();
	        
	        boolean cancel = false;
	        View focusView = null;
	      
	        // Check for a valid password
	        if (TextUtils.isEmpty(mPassword)) {
	        	mPasswordView.setError(getString(R.string.error_password_required));
	            focusView = mPasswordView;
	            cancel = true;
	        } 
	        // Check for a valid email address.
	        if (TextUtils.isEmpty(mEmail)) {
	        	mEmailView.setError(getString(R.string.error_invalid_account));
	        	focusView = mEmailView;
	            cancel = true;
	        }
	     
	        if (cancel) {
	            // There was an error; don't attempt login and focus the first
	            // form field with an error.
	            focusView.requestFocus();
	        } else {
	            // Show a progress spinner, and kick off a background task to
	            // perform the user login attempt.
	        	showProgress(true);	        

	            userLogin();
	           
	        }
		}
    }
 
    /**
     * The reply is stored in userInfoBean before message 3 is sent, so the handler always finds it
     * in place; HttpUtils.getResult may leave it null, which loginResult reports as a connection
     * error.
     */
    private void userLogin() {
    	new Thread(new Runnable() {
            @Override
            public void run() {				
				// Unlike the other paths, the language comes from MyApplication and gets no "zh"
				// to "zh-hans" mapping here.
				String lang = MyApplication.getInstance().getLanguage();
				String productId = MyApplication.getInstance().getProductId();
				NetWorkService mService = new NetWorkService();
				Call call = mService.getCallToUserLogin(mPassword, mEmail, productId, lang, getString(R.string.product_code));			
				userInfoBean = HttpUtils.getResult(UserInfoBean.class, call);	
				mHandler.sendEmptyMessage(3);
            }
		}).start();
    }
    
    /**
     * Validates the email on the main thread and returns with a toast if it is empty or malformed;
     * only a valid address shows the spinner and starts the request, whose reply arrives as
     * message 4.
     */
    public void forgetPwd() {
    	// Declared final so the worker thread's Runnable can capture email.
    	final EditText mEmailView = (EditText) findViewById(R.id.email);
    	final String email = mEmailView.getText().toString();
    	if(TextUtils.isEmpty(email)) {
    		UIUtils.showToast(getBaseContext(), getString(R.string.error_email_required), Toast.LENGTH_SHORT);
    		return;
    	}
    	boolean mail = Utils.isEmailValid(email);
		if(!mail) {
			UIUtils.showToast(getBaseContext(), getString(R.string.error_invalid_email), Toast.LENGTH_SHORT);
			return;
		}
		showProgress(true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String productId = MyApplication.getInstance().getProductId();
				String lang = Utils.getLanguage(getBaseContext());
				if("zh".equals(lang)) {
					lang = "zh-hans";
				}
				NetWorkService mService = new NetWorkService();
				Call call = mService.getCallToForgetPwd(email, lang, productId);
				forgetBean = HttpUtils.getResult(BaseBean.class, call);
				mHandler.sendEmptyMessage(4);				
			}
		}).start();
    }
    
    /**
     * A null forgetBean means no parsed reply, so the network-unavailable message is shown;
     * otherwise the server's own message is shown whether the request succeeded or not.
     */
    private void forgetPwdResult() {
    	if(forgetBean != null) {
    		String forgetResultMsg = forgetBean.getMessage();
    		UIUtils.showToast(this, forgetResultMsg, Toast.LENGTH_SHORT);
    	}else {
    		UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
    	}
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // The system's short animation duration keeps the fade consistent with platform
            // transitions.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            mLoginStatusView.setVisibility(View.VISIBLE);
            mLoginStatusView.animate().setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        	mLoginStatusView.setVisibility(show ? View.VISIBLE
                                    : View.GONE);
                        }
                    });

            mLoginFormView.setVisibility(View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                        	mLoginFormView.setVisibility(show ? View.GONE
                                    : View.VISIBLE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
        	mLoginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
        	mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		if(!wantExit){// 设定一个变量，将标识为是否已经退出？true：false--->> 点击后两秒才会变false
    			wantExit = true;
    			Toast.makeText(getApplicationContext(), R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
    			new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						wantExit = false;
					}// 设置两秒限制
				}, 2000);
    			return false;
    		} else {// 两秒内再次点击，则回到桌面
    		    Intent intent = new Intent(Intent.ACTION_MAIN);  
    		    intent.addCategory(Intent.CATEGORY_HOME);  
    		    startActivity(intent);  
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Shared by the Twitter and Weibo paths: it sends the assembled user to the server on a worker
     * thread and signals message 0, so loginResult handles the reply with third-party failure
     * cleanup.
     */
    private void thirdLogin(final com.teldaza.hellohsk.pojo.User user) {
    	new Thread(new Runnable() {
            @Override
            public void run() {				
				NetWorkService mService = new NetWorkService();
				Call call = mService.getCallToThirdLogin(user, getString(R.string.product_code));
				userInfoBean = HttpUtils.getResult(UserInfoBean.class, call);
				mHandler.sendEmptyMessage(0);	
            }
		}).start();
    }
    
    /**
     * Logs in as a guest, keyed by the device code from Utils.getUniqueCode, and signals message 2
     * so touristLoginResult handles the reply.
     */
    private void touristLogin() {
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				NetWorkService mService = new NetWorkService();
				String language = Utils.getLanguage(getBaseContext());
				if("zh".equals(language)) {
					language = "zh-hans";
				}
				String mckey = Utils.getUniqueCode(getBaseContext());
				String productId = MyApplication.getInstance().getProductId();
				Call call = mService.getCallToTouristLogin(mckey, language, productId, getString(R.string.product_code));
				userInfoBean = HttpUtils.getResult(UserInfoBean.class, call);
				mHandler.sendEmptyMessage(2);	
			}
		}).start();
    }
    
    /**
     * On success it stores the user as a guest (isGuest 1), registers push for the user's email,
     * opens MainTabActivity and finishes this screen. On failure it shows the server message, or
     * the connection error when there was no reply.
     */
    private void touristLoginResult() {
    	if(userInfoBean != null && userInfoBean.isSuccess() && userInfoBean.getUser() != null) {
    		UserInfo userInfo = userInfoBean.getUser();
    		if(userInfo != null) {
    			String email = userInfo.getEmail();
    			MyApplication app = MyApplication.getInstance();   
    			app.setIsGuest(1);	
    			String uid = userInfo.getUid();
    			userInfo.setSignStatus(true);
    			userInfo.setIsGuest(1);
        		UserInfoUtil.getInstance(getBaseContext()).setUserInfo(userInfo);
        		HttpUtils.registerPush(email);
        		userInfoBean = null;
        		// The login event is tracked only when this guest uid differs from the one stored
        		// last time. For example, if "touristId" holds "a1" and the reply's uid is "a1",
        		// no event is sent; a uid of "b2" sends the event and stores "b2".
        		String touristId = SharedPreferenceUtils.getInstance(getBaseContext()).getSharedKey("touristId");
        		if(!uid.equals(touristId)) {
        			AdjustEvent event = new AdjustEvent(ConfigUtil.getString(this, "TD_EVENT_LOGIN"));
    				Adjust.trackEvent(event);
    				SharedPreferenceUtils.getInstance(getBaseContext()).setSharedKey("touristId", uid);
        		}
        		Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
        		intent.putExtra("NEED_REFRESH_USERINFO", false);
        		startActivity(intent);
        		LoginActivity.this.finish();
    		}
    	}else {
    		String loginResultMsg = getString(R.string.error_login_conn_failed);
    		if(userInfoBean != null) {
    			loginResultMsg = userInfoBean.getMessage();
    		}
    		UIUtils.showToast(this, loginResultMsg, Toast.LENGTH_SHORT);
    		userInfoBean = null;
    	}
    }
    
    
    /**
     * flag is stored as the guest marker on both the application and the user; the callers here
     * pass 0. loginType picks how a failure is shown: 1 clears the Twitter session and the Weibo
     * token, then uses a toast, and 0 puts the message as an error on the email field.
     */
    private void loginResult(int flag, int loginType) {
    	if(userInfoBean != null && userInfoBean.isSuccess() && userInfoBean.getUser() != null) {
    		UserInfo userInfo = userInfoBean.getUser();
    		if(userInfo != null) {
    			String email = userInfo.getEmail();
    			MyApplication app = MyApplication.getInstance();   			
    			// The email is stored on the application only on this path; the guest path does
    			// not store it.
    			app.setIsGuest(flag);
    			app.setEmail(email);
    			userInfo.setSignStatus(true);
    			userInfo.setIsGuest(flag);
        		UserInfoUtil.getInstance(getBaseContext()).setUserInfo(userInfo);
        		HttpUtils.registerPush(email);
        		userInfoBean = null;
        		// Unlike the guest path, every successful account or third-party login sends the
        		// login event.
        		AdjustEvent event = new AdjustEvent(ConfigUtil.getString(this, "TD_EVENT_LOGIN"));
        		Adjust.trackEvent(event);
        		// finish() comes before startActivity, which is still valid because finishing only
        		// schedules the activity to close.
        		finish();
        		Intent intent = new Intent(getBaseContext(), MainTabActivity.class);
        		intent.putExtra("NEED_REFRESH_USERINFO", false);
        		startActivity(intent);
    		}
    	}else {
    		// loginType 1: third-party login, 0: account login
    		if(loginType == 1) {
    			// Drops the social sessions so the next attempt starts a fresh authorization
    			// instead of reusing the rejected one.
    			TwitterCore.getInstance().getSessionManager().clearActiveSession();
    			SinaAccessTokenKeeper.clear(getBaseContext());
    		}
    		String loginResultMsg = getString(R.string.error_login_conn_failed);
    		if(userInfoBean != null) {
    			loginResultMsg = userInfoBean.getMessage();    			
    		}      
    		if(loginType == 0) {
    			EditText mEmailView = (EditText) findViewById(R.id.email);    			
        		Log.e(TAG, loginResultMsg);
        		mEmailView.setError(loginResultMsg);
        		mEmailView.requestFocus();
    		}else {
    			UIUtils.showToast(this, loginResultMsg, Toast.LENGTH_SHORT);
    		}  		
    		userInfoBean = null;
    	}
    }
    
	/**
	 * Handles the Weibo authorization result. A valid token is saved and then used to fetch the
	 * user's profile by uid; that profile becomes the pojo User that thirdLogin sends.
	 */
	private class AuthListener implements WeiboAuthListener {
		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid or unparsable token does nothing here, so the spinner is never shown and
			// needs no hiding.
			if (accessToken != null && accessToken.isSessionValid()) {
				showProgress(true);
				// The token is saved before the profile lookup, and loginResult clears it again if
				// the server rejects the login.
				SinaAccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);
				UsersAPI usersApi = new UsersAPI(accessToken);
        		usersApi.show(Long.parseLong(accessToken.getUid()) , new RequestListener() {
        			@Override
        			public void onWeiboException(WeiboException e) {
        				// Every lookup failure, whether an exception, an empty response or an
        				// unparsable user, posts message 1, which hides the spinner and shows the
        				// connection error.
        				mHandler.sendEmptyMessage(1);
        			}
        	
        			@Override
        			public void onComplete(String response) {											
        				if (!TextUtils.isEmpty(response)) {
        					com.sina.weibo.sdk.openapi.models.User userResult = com.sina.weibo.sdk.openapi.models.User.parse(response);
        					if(userResult != null) {
        						String language = Utils.getLanguage(getBaseContext());
            					if("zh".equals(language)) {
            						language = "zh-hans";
            					}
        						String productId = MyApplication.getInstance().getProductId();
        						// Unlike the Twitter path, no email is set, because the parsed
        						// Weibo user is not read for one.
        						com.teldaza.hellohsk.pojo.User user = new com.teldaza.hellohsk.pojo.User();
        						user.setLanguage(language);
        						user.setIdentifier("weibo");
        						user.setName(userResult.name);
        						user.setToken(accessToken.getToken());
        						user.setUserId(userResult.idstr);
        						user.setImage(userResult.profile_image_url);
        						user.setProductID(productId);
        						thirdLogin(user);
        					}else {
        	    	        	mHandler.sendEmptyMessage(1);
        	    	        }
        				}else {
        	    	        mHandler.sendEmptyMessage(1);
        	    	    }
        			}
        		});
			}
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			// Authorization errors before any token exist show the SDK message directly; no
			// spinner was shown, so none needs hiding.
			UIUtils.showToast(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT);
		}
	
		@Override
		public void onCancel() {
			UIUtils.showToast(getBaseContext(), getString(R.string.cancel_thirylogin), Toast.LENGTH_SHORT);
		}
	}
}
