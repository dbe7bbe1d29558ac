/*
 * Reads one boolean from the app's default shared preferences, giving defValue when the key is
 * absent.
 */
package com.teldaza.hellohsk.utils;

import android.content.Context;
import android.preference.PreferenceManager;

public class SystemPreferenceUtils {
	public static boolean getSharedPreferences(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}
}
