/*
 * Base screen for action-bar activities. Each instance joins the application-wide activity list
 * when created and leaves it when finished. It reports start and stop to Google Analytics and
 * resume and pause to Adjust, and the up button closes the screen. Subclasses also get a short
 * timestamp and soft-keyboard helpers.
 */
package com.teldaza.hellohsk.activity.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.support.v7.app.ActionBarActivity;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.adjust.sdk.Adjust;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressWarnings("deprecation")
public class BaseActionbarActivity extends ActionBarActivity {
	@SuppressLint("SimpleDateFormat")
	private final static ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("MM-dd HH:mm");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This pairs with finish(), which removes the activity again. The main screen's exit path
		// relies on this list to finish every open screen.
		MyApplication.getInstance().pushAty(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalytics.getInstance(getApplication()).reportActivityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(getApplication()).reportActivityStop(this);
	}
	
	protected String getCurrentTime() {
		Date nowTime = new Date();
		String nowTimeStr = dateFormater.get().format(nowTime);
		return nowTimeStr;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Adjust.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Adjust.onPause();
	}

	/** The action bar's up button closes the screen. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void finish() {
		super.finish();
		// Removal happens here and not in onDestroy. An activity destroyed by the system without a
		// call to finish() therefore stays in the list.
		MyApplication.getInstance().removeAty(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without this, getIntent() would keep returning the intent that first started the
		// activity.
		setIntent(intent);
	}

	protected void hideKeyBoard() {
		InputMethodManager manager = ((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE));
		// Hiding is skipped when the window's soft-input mode is already the hidden state. When
		// nothing has focus there is no window token to pass, so nothing is done.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	protected void showKeyBoard(EditText focusEt) {
		((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE)).showSoftInput(focusEt, 0);
	}
}
