/*
 * Shows the page named by the launching intent and titles the bar from the same intent.
 */
package com.teldaza.hellohsk.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;

/** Shows a web page: extras "title" and "url". */
public class ShowUrlActivity extends BaseActionbarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_detail);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
		WebView webView = (WebView) findViewById(R.id.wv_message);
		// A plain WebViewClient keeps links clicked in the page inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
