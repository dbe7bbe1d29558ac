/* Replacement for afinal's HttpHandler (not served by any registry): delivers a download's callbacks on the main thread. */
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Performs no request and never calls onStart, unlike afinal, whose HttpHandler runs the download
 * itself and reports its start.
 */
public class HttpHandler<T> {
    private final AjaxCallBack<T> callBack;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile boolean stopped;

    public HttpHandler(AjaxCallBack<T> callBack) {
        this.callBack = callBack;
    }

    public void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public void loading(final long count, final long current) {
        main.post(new Runnable() {
            @Override
            public void run() {
                callBack.onLoading(count, current);
            }
        });
    }

    public void success(final T t) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    callBack.onSuccess(t);
                }
            }
        });
    }

    public void failure(final Throwable t, final int errorNo, final String strMsg) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    callBack.onFailure(t, errorNo, strMsg);
                }
            }
        });
    }
}
