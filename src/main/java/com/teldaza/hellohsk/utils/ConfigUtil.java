/*
 * Reads the properties file once and caches it in a static field. Every getter goes through load,
 * so the Context of the first call supplies the assets and later Contexts are ignored.
 */
package com.teldaza.hellohsk.utils;

import android.content.Context;

import com.teldaza.hellohsk.utils.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/** The app's settings, read from assets/config.properties. */
public class ConfigUtil {
	private static Properties config;

	private static synchronized Properties load(Context context) {
		if (config == null) {
			Properties properties = new Properties();
			try {
				InputStream in = context.getAssets().open("config.properties");
				try {
					properties.load(new InputStreamReader(in, "UTF-8"));
				} finally {
					in.close();
				}
			} catch (IOException e) {
				Logger.e(e, "config.properties");
			}
			// Cached even after a read error, so a missing file makes later lookups return null
			// and the file is never read again.
			config = properties;
		}
		return config;
	}

	public static String getString(Context context, String key) {
		return load(context).getProperty(key);
	}

	public static int getInt(Context context, String key) {
		String value = getString(context, key);
		// A missing key gives 0 and " 3 " gives 3; a non-numeric value throws
		// NumberFormatException.
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	public static int getLevel(Context context) {
		return getInt(context, "level");
	}

	/** The organisations of the courses shown at levels above 2, in the order of R.array.course_type. */
	public static String[] getOrgsId(Context context) {
		String value = getString(context, "ORGS_ID");
		// Parts are not trimmed: "a, b" gives "a" and " b", and split drops trailing empty parts,
		// so "a,b," gives two entries.
		return value == null ? new String[0] : value.split(",");
	}
}
