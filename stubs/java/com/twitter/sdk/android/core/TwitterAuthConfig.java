/* Stand-in for Twitter kit's sign-in service (not served by any registry). */
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {
    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
