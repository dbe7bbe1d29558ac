/* Stand-in for the Weibo SDK's users API (sign-in service, not served by any registry): describes the signed-in identity, which has no e-mail. */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersAPI {
    private final Oauth2AccessToken token;

    public UsersAPI(Oauth2AccessToken token) {
        this.token = token;
    }

    public void show(long uid, RequestListener listener) {
        if (token == null || !token.isSessionValid() || !String.valueOf(uid).equals(token.getUid())) {
            listener.onWeiboException(new WeiboException("invalid token"));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("idstr", String.valueOf(uid)).put("name", "weibo" + uid).toString());
        } catch (JSONException e) {
            listener.onWeiboException(new WeiboException(e.getMessage()));
        }
    }
}
