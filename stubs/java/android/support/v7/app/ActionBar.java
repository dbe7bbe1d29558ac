/* Replacement for appcompat-v7's ActionBar (not served as a jar): hands on to the platform action bar, if the theme has one. */
package android.support.v7.app;

public class ActionBar {
    private final android.app.ActionBar platform;

    ActionBar(android.app.ActionBar platform) {
        this.platform = platform;
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        if (platform != null) {
            platform.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
    }

    public void setTitle(CharSequence title) {
        if (platform != null) {
            platform.setTitle(title);
        }
    }

    public void setTitle(int resId) {
        if (platform != null) {
            platform.setTitle(resId);
        }
    }
}
