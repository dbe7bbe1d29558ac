/*
 * Gives subclasses two helpers that hide or show the soft keyboard through InputMethodManager.
 */
package com.teldaza.hellohsk.activity;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.teldaza.hellohsk.activity.frame.BaseActivity;

public class KeyBoardActivity extends BaseActivity{

	/**
	 * 隐藏软键盘
	 * 
	 */
	protected void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Skips hiding when the window's soft input mode equals SOFT_INPUT_STATE_HIDDEN, and when
		// no view holds focus, since the window token comes from the focused view.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 显示软键盘
	 * 
	 * @param mEditText
	 *            输入框
	 */
	protected void showKeyBoard(EditText mEditText) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Flag 0 makes a plain, non-forced show request.
		imm.showSoftInput(mEditText, 0);
	}
}
