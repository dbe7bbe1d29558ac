/*
 * Shows a toast, and does nothing when the context or the message is null.
 */
package com.teldaza.hellohsk.utils;

import android.content.Context;
import android.widget.Toast;

public class UIUtils {
	public static void showToast(Context context, String msg, int duration) {
		if (context != null && msg != null) {
			Toast.makeText(context, msg, duration).show();
		}
	}
}
