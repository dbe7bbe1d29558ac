/* Stand-in for Twitter kit's user model (not served by any registry). */
package com.twitter.sdk.android.core.models;

public class User {
    public String idStr;
    public String name;
    public String profileImageUrl;
    public String email;
}
