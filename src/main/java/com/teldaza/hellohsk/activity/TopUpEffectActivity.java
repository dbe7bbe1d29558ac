/*
 * Shows a web page about top-up effects in a WebView, loaded with the app's language as a query
 * parameter. A WebViewClient shows a loading dialog when a page starts and dismisses it when the
 * page finishes. onDestroy hides the view, dismisses the dialog and destroys the WebView.
 */
package com.teldaza.hellohsk.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.utils.Utils;

/**
 * 充值效果
 */
public class TopUpEffectActivity extends BaseActionbarActivity {
    private WebView webView;
    private HsDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        // The dialog is created before the WebViewClient is set and the page is loaded, so the
        // page-start callback finds it non-null.
        mDialog = new HsDialog(this, R.style.pop_dialog, getString(R.string.data_loading), true, false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.hsbi_effect);
        String language = Utils.getLanguage(getApplicationContext());
        // The app's "zh" code is sent as "zh-hans"; any other language code is passed through
        // unchanged.
        language = "zh".equals(language) ? "zh-hans" : language;
        webView = (WebView) findViewById(R.id.wv_message);
        // With a WebViewClient set, page navigation stays inside this view instead of being handed
        // to an external browser.
        webView.setWebViewClient(new MyWebViewClient());
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.loadUrl("http://www.app-server.example/app/api/task/intro?language=" + language);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            // Returning true marks the home arrow as handled here.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        webView.setVisibility(View.GONE);
        // The dialog is dismissed so it does not outlive the activity's window, e.g. when the page
        // is still loading on exit.
        mDialog.dismiss();
        webView.destroy();
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (mDialog != null) {
                mDialog.show();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (mDialog != null) {
                mDialog.dismiss();
            }
        }
    }
}
