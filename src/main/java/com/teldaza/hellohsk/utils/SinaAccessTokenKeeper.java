/*
 * Stores and clears an SDK OAuth2 token in its own private preference file, kept apart from the
 * app's other settings. writeAccessToken returns without writing when the context or token is
 * null, and clear removes every key in that file.
 */
package com.teldaza.hellohsk.utils;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class SinaAccessTokenKeeper {
	private static final String PREFERENCES = "com_weibo_sdk_android";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (context == null || token == null) {
			return;
		}
		context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putString("uid", token.getUid())
				.putString("access_token", token.getToken()).putLong("expires_in", token.getExpiresTime()).commit();
	}

	public static void clear(Context context) {
		if (context != null) {
			context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
		}
	}
}
