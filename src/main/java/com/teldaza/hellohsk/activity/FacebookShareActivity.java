package com.teldaza.hellohsk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.facebook.widget.FacebookDialog;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
import com.teldaza.hellohsk.utils.UIUtils;

/** Shares the app on Facebook: the text can be edited, then the share dialog is shown. */
public class FacebookShareActivity extends BaseActionbarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		getSupportActionBar().setTitle(R.string.share);
		findViewById(R.id.share_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean shared = share(((EditText) findViewById(R.id.share_text)).getText().toString());
				UIUtils.showToast(FacebookShareActivity.this,
						getString(shared ? R.string.share_success : R.string.share_failed), Toast.LENGTH_SHORT);
				if (shared) {
					finish();
				}
			}
		});
	}

	/** Shares the text with the app's link; true when it was handed over. */
	protected boolean share(String text) {
		return new FacebookDialog.ShareDialogBuilder(this).setLink(getString(R.string.share_link)).setDescription(text)
				.build().present();
	}
}
