/*
 * Hosts a bottom tab bar with three fragments (course select, community and more), each with its
 * own inflated indicator built from parallel arrays indexed by tab position. Back needs two
 * presses within two seconds to exit, and the second press finishes every activity in the
 * application's shared activity list. On each resume, if more than 50 seconds have passed since
 * the stored "getPersonTime" timestamp, a pooled background task fetches the user's profile and
 * saves it together with a new timestamp. installNewVersion receives a download result and opens a
 * downloaded package file for installation.
 */
package com.teldaza.hellohsk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.fragment.CommunityFragment;
import com.teldaza.hellohsk.fragment.CourseSelectFragment;
import com.teldaza.hellohsk.fragment.MoreFragment;
import com.teldaza.hellohsk.pojo.UserInfo;
import com.teldaza.hellohsk.pojo.UserInfoBean;
import com.teldaza.hellohsk.service.Actions;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.SharedPreferenceUtils;
import com.teldaza.hellohsk.utils.ThreadPoolUtil;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.squareup.okhttp.Call;

import java.io.File;
import java.util.LinkedList;

public class MainTabActivity extends BaseActivity implements Actions {
	private FragmentTabHost mTabHost;
	/**
	 * tabTags, indicatorTxt, resourses and cls are parallel: index i in each describes the same
	 * tab, so any reorder or addition must change all four together.
	 */
	private final String[] tabTags = { "main", "community", "more" };
	/**
	 * Filled in onCreate, because getString needs the activity to be created.
	 */
	private final String[] indicatorTxt = new String[3];
	private final int[] resourses = { R.drawable.home_img_drawable, R.drawable.community_img_drawable, R.drawable.more_img_drawable };
	private Class[] cls = { CourseSelectFragment.class, CommunityFragment.class, MoreFragment.class };
	/**
	 * Set by the first back press and cleared two seconds later by a posted Runnable.
	 */
	private boolean wantExit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maintab);

		indicatorTxt[0] = getString(R.string.study);
		indicatorTxt[1] = getString(R.string.community);
		indicatorTxt[2] = getString(R.string.more);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab, or the host has no fragment manager or content container
		// to place tabs in.
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

		// The loop count comes from indicatorTxt (3), so the other three arrays must hold at least
		// that many entries.
		int count = indicatorTxt.length;
		for (int i = 0; i < count; i++) {
			View indicator = getIndicatorView(i);
			mTabHost.addTab(mTabHost.newTabSpec(tabTags[i]).setIndicator(indicator), cls[i], null);
		}
	}

	@SuppressLint("InflateParams")
	private View getIndicatorView(int i) {
		View v = getLayoutInflater().inflate(R.layout.layout_indicator_view, null);
		TextView tv = (TextView) v.findViewById(R.id.maintab_bottom_tv);
		tv.setText(indicatorTxt[i]);
		ImageView img = (ImageView) v.findViewById(R.id.maintab_bottom_img);
		img.setImageResource(resourses[i]);
		return v;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On the first press this returns false without calling super.onKeyDown, so the
			// default back handling is skipped for that press.
			if (!wantExit) {
				wantExit = true;
				Toast.makeText(getApplicationContext(), R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						wantExit = false;
					}
				}, 2000);
				return false;
			} else {
				LinkedList<Activity> allAtys = MyApplication.getInstance().getAllAtys();
				// Iterates over a copy so that the loop is not disturbed if finishing an activity
				// removes it from the shared list.
				for (Activity activity : new LinkedList<Activity>(allAtys)) {
					activity.finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		long now = System.currentTimeMillis();
		SharedPreferenceUtils spUtils = SharedPreferenceUtils.getInstance(getBaseContext());
		// Defaults to 0, so on a first run now - 0 exceeds the limit and a fetch happens.
		long pastTime = spUtils.getSharedLongKey("getPersonTime", 0l);
		// 50 * 1000 ms is 50 seconds: a timestamp stored 40 seconds ago skips the fetch, while one
		// stored 60 seconds ago triggers it.
		if (now - pastTime > 50 * 1000) {
			getPersonMsg();
		}
	}

	private void getPersonMsg() {
		// The network call runs on a pool thread, not the UI thread.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final Class<UserInfoBean> beanClass = UserInfoBean.class;
				String lang = MyApplication.getInstance().getLanguage();
				String productId = MyApplication.getInstance().getProductId();
				String uid = UserInfoUtil.getInstance(MainTabActivity.this).getUid();
				NetWorkService mService = new NetWorkService();
				Call call = mService.getCallToPersonMsg(uid, productId, lang);
				UserInfoBean userInfoBean = HttpUtils.getResult(beanClass, call);
				// A null or unsuccessful result, or one without a user, leaves the stored profile
				// and timestamp unchanged.
				if (userInfoBean != null && userInfoBean.isSuccess()) {
					if (userInfoBean.getUser() != null) {
						UserInfo userInfo = userInfoBean.getUser();
						UserInfoUtil userInfoUtil = UserInfoUtil.getInstance(MainTabActivity.this);
						// The timestamp is written only here, after a successful fetch, so a
						// failed fetch is tried again on the next resume.
						SharedPreferenceUtils.getInstance(getBaseContext()).setSharedLongKey("getPersonTime", System.currentTimeMillis());
						userInfoUtil.setUserInfo(uid, userInfo.getEmail(), userInfo.getNickname(), userInfo.getImage(),
								Long.valueOf(userInfo.getBalance()), userInfo.getRole(), Long.valueOf(userInfo.getEndTime()));
					}
				}
			}
		});
	}

	@Override
	public void installNewVersion(Long result, String fileName) {
		// A positive result counts as success: the file is handed to a viewer as an Android
		// package archive, and this activity finishes.
		if (result > 0) {
			File file = new File(fileName);
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		} else {
			// A failure with an empty file name shows no message.
			if (!TextUtils.isEmpty(fileName)) {
				Toast.makeText(this, getString(R.string.error_download_failed), Toast.LENGTH_LONG).show();
			}
		}
	}
}
