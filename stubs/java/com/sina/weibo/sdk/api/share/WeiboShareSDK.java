/* Stand-in for the Weibo share SDK (a sharing service, not served by any registry): sending posts nothing. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import com.sina.weibo.sdk.api.TextObject;

public class WeiboShareSDK {
    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI();
    }

    public static class IWeiboShareAPI {
        public boolean checkEnvironment(boolean showDialog) {
            return true;
        }

        public boolean registerApp() {
            return true;
        }

        /** Sends the text to Weibo; true when it was handed over. */
        public boolean sendRequest(Activity activity, TextObject textObject) {
            return textObject != null && textObject.text != null;
        }
    }
}
