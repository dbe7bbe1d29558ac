/* Stand-in for the Weibo SDK's login button (sign-in service, not served by any registry): a tap signs in this device's identity. */
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class LoginButton extends Button {
    private WeiboAuthListener listener;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                // A tap hands the listener values made from ANDROID_ID at once, where the Weibo
                // SDK runs an authorization; authInfo is ignored here.
                String device = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                Bundle values = new Bundle();
                values.putString("uid", String.valueOf(Math.abs((long) String.valueOf(device).hashCode())));
                values.putString("access_token", "token-" + values.getString("uid"));
                values.putString("expires_in", "86400");
                listener.onComplete(values);
            }
        });
    }

    public void setWeiboAuthInfo(WeiboAuth.AuthInfo authInfo, WeiboAuthListener listener) {
        this.listener = listener;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
