/*
 * Main screen that hosts three fragment tabs in a FragmentTabHost, built from parallel arrays of
 * tags, labels, icons and fragment classes indexed together. On creation it starts writing logcat
 * output to a dated file on external storage. On resume, if refresh is enabled, it fetches user
 * info on a background thread when the last successful fetch was more than 50 seconds ago. The
 * back key must be pressed twice within two seconds to finish every tracked activity. It also
 * launches installation of a downloaded update.
 */
package com.teldaza.hellohsk.activity.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Log;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * 主界面MainActivity，控制三个tab的内容
 */
public class MainTabActivity extends BaseActivity implements Actions {
	public static final String NEED_REFRESH_USERINFO = "NEED_REFRESH_USERINFO";
	/**
	 * Full path of the current day's log file. It is static, so it keeps the last value across
	 * instances.
	 */
	public static String logFile;
	private FragmentTabHost mTabHost;
	private boolean needRefresh = true;// 更新个人信息
	private final String[] tabTags = { "main", "community", "more" };
	/**
	 * Filled in onCreate from string resources, because getString needs a created context.
	 */
	private final String[] indicatorTxt = new String[3];
	private final int[] resources = { R.drawable.home_img_drawable, R.drawable.community_img_drawable,
			R.drawable.more_img_drawable };
	private Class[] cls = { CourseSelectFragment.class, CommunityFragment.class, MoreFragment.class };
	/**
	 * A day-level pattern, so all launches on the same day produce the same log file name.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private boolean wantExit = false;
	public void initLogTask() {
		try {
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/log_hsk/";
			File file = new File(path);
			if (!file.exists()) {
				Log.d("=====", "文件不存在" + path);
				file.mkdirs();
			}
			logFile = path + "log-" + simpleDateFormat.format(new Date()) + ".txt";
			File[] fs = file.listFiles();
			if (fs != null && fs.length > 0) {
				for (File f : fs) {
					// Every entry in the folder whose path does not contain the current log path
					// is deleted, so only the current day's log remains.
					if (!f.getAbsolutePath().contains(logFile)) {
						f.delete();
					}
				}
			}
			// Starts a logcat process that writes to the file. Any failure, including missing
			// storage, is printed and ignored.
			Runtime.getRuntime().exec("logcat -f " + logFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLogTask();
		// Callers can pass false to skip the user-info refresh in onResume. The default is true.
		needRefresh = getIntent().getBooleanExtra(NEED_REFRESH_USERINFO, true);
		setContentView(R.layout.activity_maintab);
		// 初始化标签
		indicatorTxt[0] = getString(R.string.study);
		indicatorTxt[1] = getString(R.string.community);
		indicatorTxt[2] = getString(R.string.more);
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);
		final int count = indicatorTxt.length;
		// Index i picks the matching tag, label, icon and fragment class, so the four arrays must
		// stay the same length and order.
		for (int i = 0; i < count; i++) {
			View indicator = getIndicatorView(i);
			mTabHost.addTab(mTabHost.newTabSpec(tabTags[i]).setIndicator(indicator), cls[i], null);

		}
	}

	@SuppressLint("InflateParams")
	private View getIndicatorView(int i) {
		// Inflated with no parent because the tab host attaches the view itself.
		View v = getLayoutInflater().inflate(R.layout.layout_indicator_view, null);
		TextView tv = (TextView) v.findViewById(R.id.maintab_bottom_tv);
		tv.setText(indicatorTxt[i]);
		ImageView img = (ImageView) v.findViewById(R.id.maintab_bottom_img);
		img.setImageResource(resources[i]);
		return v;
	}

	// 返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 对返回键进行监听
			if (!wantExit) {
				// The first press sets the flag and returns false without calling super. The
				// runnable clears the flag 2000 ms later, so only a second press inside that
				// window exits.
				wantExit = true;
				Toast.makeText(getApplicationContext(), R.string.press_again_to_exit, Toast.LENGTH_SHORT).show();
				Handler handler = new Handler();
				Runnable runnable = new Runnable() {
					@Override
					public void run() {
						wantExit = false;
					}
				};
				handler.postDelayed(runnable, 2000);
				return flag;
			} else {
				LinkedList<Activity> allAtys = MyApplication.getInstance().getAllAtys();
				// The loop runs over a copy because each finish() calls removeAty, which changes
				// the shared list. Iterating the live list would throw
				// ConcurrentModificationException.
				for (Activity activity : new LinkedList<Activity>(allAtys)) {
					activity.finish();
				}
			}
		}
		// On the second press, the key still reaches the default handler after all tracked screens
		// are finished.
		flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (needRefresh) {
			long currentTime = System.currentTimeMillis();
			long lastTime = SharedPreferenceUtils.getInstance(getBaseContext()).getSharedLongKey("getPersonTime", 0L);
			// 距上次获取超过50秒时重新获取个人信息
			if (currentTime - lastTime > 50000) {
				needRefresh = true;
				getUserInformation();
			}
		}

	}

	// 获取个人信息
	private void getUserInformation() {
		// The network call runs off the main thread. The timestamp is saved only after a
		// successful response that contains a user, so a failed fetch is retried on the next
		// resume.
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				Class<UserInfoBean> c = UserInfoBean.class;
				String lang = MyApplication.getInstance().getLanguage();
				String productId = MyApplication.getInstance().getProductId();
				String uid = UserInfoUtil.getInstance(MainTabActivity.this).getUid();
				Call call = new NetWorkService().getCallToPersonMsg(uid, productId, lang, getString(R.string.product_code));
				UserInfoBean userInfoBean = HttpUtils.getResult(c, call);
				if (userInfoBean != null && userInfoBean.isSuccess() && userInfoBean.getUser() != null) {
					UserInfo userInfo = userInfoBean.getUser();
					UserInfoUtil userInfoUtil = UserInfoUtil.getInstance(MainTabActivity.this);
					SharedPreferenceUtils.getInstance(getBaseContext()).setSharedLongKey("getPersonTime",
							System.currentTimeMillis());
					userInfoUtil.setUserInfo(userInfo);
				}
			}

		});
	}

	// 弹出安装界面
	@Override
	public void installNewVersion(Long result, String fileName) {
		// A result above zero means the download succeeded: the package installer opens on the
		// file and this screen closes. On failure, a toast is shown only when a file name was
		// given.
		if (result > 0) {
			File file = new File(fileName);
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		} else {
			// 下载出错的情况
			if (!TextUtils.isEmpty(fileName)) {
				Toast.makeText(this, getString(R.string.error_download_failed), Toast.LENGTH_LONG).show();
			}
		}

	}

}
