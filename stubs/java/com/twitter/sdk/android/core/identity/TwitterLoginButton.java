/* Stand-in for Twitter kit's login button (sign-in service, not served by any registry): a tap signs in this device's identity. */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap makes a session from ANDROID_ID and sets it active at once, where Twitter
                // kit runs an OAuth sign-in before calling the callback.
                String device = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                long userId = Math.abs((long) String.valueOf(device).hashCode());
                TwitterSession session = new TwitterSession(new TwitterAuthToken("token-" + userId, "secret"), userId,
                        "twitter" + userId);
                TwitterCore.getInstance().getSessionManager().setActiveSession(session);
                if (callback != null) {
                    callback.success(new Result<TwitterSession>(session));
                }
            }
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
