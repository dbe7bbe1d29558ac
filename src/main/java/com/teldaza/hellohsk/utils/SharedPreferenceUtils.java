/*
 * Wraps the private preference file hellohsk_preferences with typed getters and setters. Each
 * getInstance call builds a new wrapper, but every wrapper opens the same file through the
 * application context, so a value written through one is read by any other.
 */
package com.teldaza.hellohsk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtils {
	private static final String PREFERENCES = "hellohsk_preferences";
	private final SharedPreferences settings;

	private SharedPreferenceUtils(Context context) {
		// Only the application context is used to open the file; the context passed in is not
		// kept.
		settings = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static SharedPreferenceUtils getInstance(Context context) {
		return new SharedPreferenceUtils(context);
	}

	/**
	 * A missing key gives null here, 0 from the int getter and false from the boolean one; the
	 * long getter takes its own default.
	 */
	public String getSharedKey(String key) {
		return settings.getString(key, null);
	}

	public int getSharedKeyInt(String key) {
		return settings.getInt(key, 0);
	}

	public boolean getSharedKeyB(String key) {
		return settings.getBoolean(key, false);
	}

	public long getSharedLongKey(String key, long defValue) {
		return settings.getLong(key, defValue);
	}

	public void setSharedKey(String key, String value) {
		// commit() writes synchronously, so the value is stored before the setter returns.
		settings.edit().putString(key, value).commit();
	}

	public void setSharedKey(String key, int value) {
		settings.edit().putInt(key, value).commit();
	}

	public void setSharedKey(String key, boolean value) {
		settings.edit().putBoolean(key, value).commit();
	}

	public void setSharedLongKey(String key, long value) {
		settings.edit().putLong(key, value).commit();
	}
}
