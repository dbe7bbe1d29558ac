/* Stand-in for Twitter kit's account service (not served by any registry): describes the signed-in identity, which has no e-mail. */
package com.twitter.sdk.android.core.services;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.models.User;

public class AccountService {
    private final TwitterSession session;

    public AccountService(TwitterSession session) {
        this.session = session;
    }

    public void verifyCredentials(Boolean includeEntities, Boolean skipStatus, Callback<User> callback) {
        if (session == null) {
            callback.failure(new TwitterException("not signed in"));
            return;
        }
        User user = new User();
        user.idStr = String.valueOf(session.getUserId());
        user.name = session.getUserName();
        callback.success(new Result<User>(user));
    }
}
