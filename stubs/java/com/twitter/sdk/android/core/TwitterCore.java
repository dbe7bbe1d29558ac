/* Stand-in for Twitter kit's sign-in service (not served by any registry): one signed-in identity of this device. */
package com.twitter.sdk.android.core;

public class TwitterCore {
    private static TwitterCore instance;
    private final SessionManager sessionManager = new SessionManager();

    public TwitterCore(TwitterAuthConfig config) {
        instance = this;
    }

    public static TwitterCore getInstance() {
        // With no instance yet this makes one without config; Twitter kit needs Fabric initialized
        // first.
        if (instance == null) {
            instance = new TwitterCore(null);
        }
        return instance;
    }

    public TwitterApiClient getApiClient() {
        return new TwitterApiClient(sessionManager.active);
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public static class SessionManager {
        TwitterSession active;

        public TwitterSession getActiveSession() {
            return active;
        }

        public void setActiveSession(TwitterSession session) {
            active = session;
        }

        public void clearActiveSession() {
            active = null;
        }
    }
}
