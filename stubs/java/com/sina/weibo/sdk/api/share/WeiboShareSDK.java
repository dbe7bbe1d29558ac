/* Stand-in for the Weibo share SDK (not served by any registry). */
package com.sina.weibo.sdk.api.share;

import android.content.Context;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI();
    }

    public static class IWeiboShareAPI {
        public boolean checkEnvironment(boolean showDialog) {
            return true;
        }
    }
}
