/*
 * Launch page that shows a remote web page, built from the language and product ID, before moving
 * on to StartPageActivity. It moves on when the network is unavailable, the page load fails, or 15
 * seconds pass after a page starts without finishing. Pressing back, tapping the close view, or a
 * page script calling skipAd also moves on. startApp lets the transition happen only once.
 */
package com.teldaza.hellohsk.activity.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("deprecation")
public class MyWebViewActivity extends Activity {
	/**
	 * Base address ending in "?". getUrl appends the query parameters to this field.
	 */
	private String mUrl = "http://api.vendor.example/common/start/page?";
	private WebView webview;
	private boolean hasStarted = false;
	private Handler mHandler;
	private Timer timer;

	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_webview);
		if (!Utils.isNetworkValid(this)) {
			// startApp finishes the activity, but the WebView setup below still runs.
			startApp();
		}
		webview = (WebView) findViewById(R.id.wv);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.loadUrl(getUrl());
		webview.setWebChromeClient(new WebChromeClient() {

			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			public void onProgressChanged(WebView view, int progress) {

				super.onProgressChanged(view, progress);
			}
		});

		// Exposes JSObject to page scripts under the name HSJS.
		webview.addJavascriptInterface(new JSObject(this), "HSJS");
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Keeps followed links inside this WebView instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				startApp();
				super.onReceivedError(view, errorCode, description, failingUrl);

			}

			public void onPageFinished(WebView view, String url) {
				// The page finished in time, so the pending timeout is cancelled.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each page start restarts the 15-second countdown.
				setTimeTask();
			}

		});
	}

	// 设置15秒后启动app
	private void setTimeTask() {
		// The handler is created on the UI thread, so startApp runs on the main thread. The timer
		// thread only sends message 11.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 11) {
					startApp();
				}
				super.handleMessage(msg);
			}
		};
		// Cancels the previous countdown so only the latest page start is timed.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		TimerTask tt = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = 11;
				mHandler.sendMessage(msg);
				if (timer != null) {
					timer.cancel();
					timer.purge();
					timer = null;
				}
			}
		};
		// The first run comes after 15000 ms, and the task cancels and clears the timer during
		// that run.
		timer.schedule(tt, 15000, 1);
	}

	public void close(View v) {
		startApp();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键直接启动app
			startApp();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	private String getUrl() {
		String lang = MyApplication.getInstance().getLanguage();
		String productId = ConfigUtil.getString(this, "PRODUCT_ID");
		mUrl += "language=" + lang + "&" + "productID=" + productId + "&browser=1";
		return mUrl;
	}

	public void startApp() {
		// The flag ensures a single launch of StartPageActivity even when several triggers fire,
		// such as timeout, error, back or script.
		if (!hasStarted) {
			hasStarted = true;
			Intent it = new Intent(this, StartPageActivity.class);
			startActivity(it);
			finish();
		}

	}

	private class JSObject {
		private Context context;

		public JSObject(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public String skipAd() {
			startApp();
			// This string is returned to the calling page script.
			return "JS call Andorid";
		}

		@JavascriptInterface
		public void gotoBrowser(String url) {
			Log.e("devlog", "devlog----ad url: " + url);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(url);
			// Only http and https URLs are opened in an external viewer. Any other scheme is
			// ignored.
			if (!"http".equalsIgnoreCase(content_url.getScheme()) && !"https".equalsIgnoreCase(content_url.getScheme())) {
				return;
			}
			intent.setData(content_url);
			startActivity(intent);
		}
	}
}
