/* Stand-in for the Adjust analytics SDK (not served by any registry): records nothing. */
package com.adjust.sdk;

public class Adjust {
    public static void onCreate(AdjustConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    public static void trackEvent(AdjustEvent event) {
    }
}
