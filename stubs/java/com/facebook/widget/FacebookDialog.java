/* Stand-in for the Facebook SDK 3 share dialog (a sharing service, not served by any registry): presenting it posts
 * nothing and reports the share as done. */
package com.facebook.widget;

import android.app.Activity;

public class FacebookDialog {
    private final String description;

    FacebookDialog(String description) {
        this.description = description;
    }

    /** Shows the dialog; true when it was shown. */
    public boolean present() {
        return description != null;
    }

    public static class ShareDialogBuilder {
        private String description;

        public ShareDialogBuilder(Activity activity) {
        }

        public ShareDialogBuilder setLink(String link) {
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public FacebookDialog build() {
            return new FacebookDialog(description);
        }
    }
}
