/* Stand-in for the Facebook SDK 3 session (sign-in service, not served by any registry): no session is ever open. */
package com.facebook;

public class Session {
    public static Session getActiveSession() {
        return null;
    }

    public void closeAndClearTokenInformation() {
    }
}
