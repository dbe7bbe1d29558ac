/* Stand-in for the Weibo SDK's sign-in (sign-in service, not served by any registry). */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
    public static class AuthInfo {
        public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        }
    }
}
