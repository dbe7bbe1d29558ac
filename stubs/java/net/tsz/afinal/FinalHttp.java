/* Replacement for afinal's FinalHttp (not served by any registry): downloads hand on to OkHttp, resuming with Range. */
package net.tsz.afinal;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FinalHttp {
    private final OkHttpClient client = new OkHttpClient();

    public HttpHandler<File> download(final String url, final String target, final boolean isResume,
            final AjaxCallBack<File> callBack) {
        final HttpHandler<File> handler = new HttpHandler<File>(callBack);
        // Unlike afinal, this never calls onStart before downloading, and it reports progress
        // after every read rather than at the callback's set rate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(target);
                long have = isResume && file.exists() ? file.length() : 0;
                Request.Builder request = new Request.Builder().url(url);
                if (have > 0) {
                    request.header("Range", "bytes=" + have + "-");
                }
                try {
                    Response response = client.newCall(request.build()).execute();
                    if (!response.isSuccessful()) { // 416 too: the file is whole already, its callers take it from there
                        handler.failure(null, response.code(), response.message());
                        return;
                    }
                    boolean append = have > 0 && response.code() == 206;
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    long total = response.body().contentLength() + (append ? have : 0);
                    long current = append ? have : 0;
                    InputStream in = response.body().byteStream();
                    FileOutputStream out = new FileOutputStream(file, append);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while (!handler.isStopped() && (n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            current += n;
                            handler.loading(total, current);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!handler.isStopped()) {
                        handler.success(file);
                    }
                } catch (IOException e) {
                    handler.failure(e, 0, e.getMessage());
                }
            }
        }).start();
        return handler;
    }
}
