package com.teldaza.hellohsk.activity;

import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.teldaza.hellohsk.R;

/** Shares the app on Weibo (extra "flag" 0): the same screen as the Facebook share, sent through the Weibo app. */
public class SharedDialogActivity extends FacebookShareActivity {
	@Override
	protected boolean share(String text) {
		WeiboShareSDK.IWeiboShareAPI api = WeiboShareSDK.createWeiboAPI(this, getString(R.string.sina_key));
		api.registerApp();
		TextObject textObject = new TextObject();
		textObject.text = text + " " + getString(R.string.share_link);
		return api.sendRequest(this, textObject);
	}
}
