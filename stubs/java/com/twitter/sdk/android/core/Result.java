/* Stand-in for Twitter kit's sign-in service (not served by any registry). */
package com.twitter.sdk.android.core;

public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
