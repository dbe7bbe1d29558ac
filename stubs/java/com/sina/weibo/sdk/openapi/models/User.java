/* Stand-in for the Weibo SDK's user model (not served by any registry). */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    public String idstr;
    public String name;
    public String profile_image_url;

    public static User parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            // Only three fields are read; the Weibo SDK's User parses many more.
            User user = new User();
            user.idstr = object.optString("idstr");
            user.name = object.optString("name");
            user.profile_image_url = object.optString("profile_image_url", null);
            return user;
        } catch (JSONException e) {
            return null;
        }
    }
}
