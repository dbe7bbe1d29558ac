package com.teldaza.hellohsk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
import com.teldaza.hellohsk.utils.UIUtils;

/** Shares the app on Weibo (extra "flag" 0): the text can be edited, then it is sent through the Weibo app. */
public class SharedDialogActivity extends BaseActionbarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		getSupportActionBar().setTitle(R.string.share);
		findViewById(R.id.share_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiboShareSDK.IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(SharedDialogActivity.this,
						getString(R.string.sina_key));
				api.registerApp();
				TextObject textObject = new TextObject();
				textObject.text = ((EditText) findViewById(R.id.share_text)).getText().toString() + " "
						+ getString(R.string.share_link);
				boolean sent = api.sendRequest(SharedDialogActivity.this, textObject);
				UIUtils.showToast(SharedDialogActivity.this,
						getString(sent ? R.string.share_success : R.string.share_failed), Toast.LENGTH_SHORT);
				if (sent) {
					finish();
				}
			}
		});
	}
}
