/*
 * Shows a launch screen that either pages through five guide images on the first run of a new
 * version code, or goes on to an update check and then routing. Routing sends signed-in users to
 * the main tabs after a short minimum display time and everyone else to the login screen. The
 * update check ends in a dialog offering a download when a URL comes back. A download result
 * reported through installNewVersion either opens the package installer or resumes routing. The
 * timeAnchor and downloadFinished fields carry timing and download state between these steps.
 */
package com.teldaza.hellohsk.activity.frame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.user.LoginActivity;
import com.teldaza.hellohsk.custom.FancyTextView;
import com.teldaza.hellohsk.pojo.VersionBean;
import com.teldaza.hellohsk.service.Actions;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.task.DownloadNewVersionTask;
import com.teldaza.hellohsk.utils.FileUtils;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.SharedPreferenceUtils;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.ThreadPoolUtil;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.newrelic.agent.android.NewRelic;
import com.squareup.okhttp.Call;

import java.io.File;
import java.util.LinkedList;
import java.util.Locale;

@SuppressLint("HandlerLeak")
public class StartPageActivity extends BaseActivity implements Actions {
    private int[] pics =  {R.drawable.guide_page1,R.drawable.guide_page2,R.drawable.guide_page3,R.drawable.guide_page4,R.drawable.guide_page5};
    private int[] txts = {R.string.guide_1,R.string.guide_2,R.string.guide_3,R.string.guide_4,R.string.guide_5};
	/**
	 * Start time in milliseconds that redirect measures against. initView sets it, and onResume
	 * moves it one second ahead after a download.
	 */
	private Long timeAnchor;
	private SparseArray<View> views;
	private LinearLayout mDotsLayout;
	private ViewPager mPage; 
	private AutoCheckUpdateTask checkUpdateTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_startpage);
		Utils.setLanguage(this);
		//注册推送
		String email = UserInfoUtil.getInstance(getApplicationContext()).getEmail();
		HttpUtils.registerPush(email);
		NewRelic.withApplicationToken(getString(R.string.newrelic_key)).start(this.getApplication());
		initView();
	}

	/**
	 * Entry point for the non-guide path. Either branch ends by reaching askForUpdate, which
	 * routes through redirect when there is no update URL.
	 */
	private void login() {
		fileNoMedia(); 
		if("GooglePlay".equals("GooglePlay")) {
			askForUpdate(null,false,null);
		} else {
			checkUpdateTask = new AutoCheckUpdateTask();
			checkUpdateTask.execute(); 
		}
	}
	
    private void fileNoMedia() {
        // Creates the file on its own thread so the file-system work does not block the main
        // thread during startup.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final FileUtils fileUtils = new FileUtils();
                fileUtils.createNoMediaFile(null);
            }
        }).start();
    }
    
    /**
     * Set by installNewVersion. Once it is true, every later onResume routes again.
     */
    private boolean downloadFinished = false;
	@Override
	protected void onResume() {
		super.onResume();
		if(downloadFinished){
			timeAnchor = System.currentTimeMillis() + 1000;
			redirect();
		}
	}

	private void redirect() {
		boolean isSignIn = UserInfoUtil.getInstance(this).getSignStatus();
		if(isSignIn){
			final Intent intent;
			// Keeps the screen up for about 2230 ms in total. With 1000 ms elapsed, 1230 ms
			// remains and the jump is posted with that delay. With 1800 ms elapsed, 430 ms
			// remains, which is 500 or less, so the jump is immediate. After onResume's anchor
			// shift, the delay is about 3230 ms.
			Long remainTime = 2230L - (System.currentTimeMillis() - timeAnchor);
			if(remainTime <= 500L){
				intent = new Intent(getBaseContext(),MainTabActivity.class);
				// Tells the main screen to reload user info on arrival.
				intent.putExtra("NEED_REFRESH_USERINFO", true);
				startActivity(intent);
				finish();				
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(getBaseContext(),MainTabActivity.class);
						intent.putExtra("NEED_REFRESH_USERINFO", true);
						startActivity(intent);
						finish();						
					}
				}, remainTime);
			}
		} else {
			Intent intent = new Intent(getBaseContext(),LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	public void finish(){
		super.finish();
		// Drops this activity's page cache. The adapter keeps its own reference to the same array.
		views = null;
	}
	
	private void setLanguage() {
		//获取版本语言
		SharedPreferences sharedPreferences = getSharedPreferences("M_PREFERENCES",Context.MODE_PRIVATE);
		String systemLanguage = sharedPreferences.getString("SYSTEM_LANGUAGE", null);
		if(!TextUtils.isEmpty(systemLanguage)) {
			if(!systemLanguage.equals(Locale.getDefault().getLanguage())){//获取当前系统语言
				//修改语言
				Configuration config = getResources().getConfiguration();
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// English is the fallback for any stored language other than ja, ko or zh.
				config.locale = Locale.ENGLISH;
				if("ja".equals(systemLanguage)) {
					config.locale = Locale.JAPANESE;
				} else if("ko".equals(systemLanguage)) {
					config.locale = Locale.KOREAN;
				} else if("zh".equals(systemLanguage)) {
					config.locale = Locale.CHINESE;
				}
				getResources().updateConfiguration(config, dm);
			}
		}
	}

	/**
	 * 提示用户是否更新
	 * @param isCancel	用户取消更新后是否退出app
	 */
	public void askForUpdate(String url, final boolean isCancel, String msg) {
		// A null or empty URL means there is nothing to offer, so routing continues at once.
		if(!TextUtils.isEmpty(url)){
			final String updateUrl = url;
			Dialog dialog = new AlertDialog.Builder(this)
			.setTitle(getString(R.string.app_name))
			.setMessage((StringUtil.isEmpty(msg))?getString(R.string.has_new_version):msg)
			.setPositiveButton(getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					downLoadNewVersion(updateUrl,isCancel);
					dialog.dismiss();
				}
			})
			.setNegativeButton(isCancel?getString(R.string.setting_exit):getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(isCancel){
						ThreadPoolUtil.getInstance().shutdownNow();
						LinkedList<Activity> allAtys = MyApplication.getInstance().getAllAtys();
						// Iterates a copy of the shared list, so the loop is unaffected if that
						// list changes while activities finish.
						for (Activity activity : new LinkedList<Activity>(allAtys)) {
							activity.finish();
						}
						android.os.Process.killProcess(android.os.Process.myPid());
					}else{
						redirect();
					}
				}
			}).create();
			// A forced update must be answered with a button. Outside touches and cancelling are
			// disabled. The key listener returns true for every key, so back cannot close the
			// dialog either.
			if(isCancel){
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
						return true;
					}

				});
			}
			dialog.show();
		}else{
			redirect();
		}
	}

	@Override
	public void installNewVersion(Long result, String fileName) {
		downloadFinished = true;
		// Three outcomes. A result of zero or less with no file name just routes on. A positive
		// result opens the file in the package installer and closes this screen. A result of zero
		// or less with a file name shows a download-failed toast, then routes on.
		if(result <= 0L && TextUtils.isEmpty(fileName)){
			redirect();
		} else if(result > 0L){
			File file = new File(fileName);				 
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
			startActivity(intent);
			finish();
		} else if(!TextUtils.isEmpty(fileName)){
			Toast.makeText(this, getString(R.string.error_download_failed), Toast.LENGTH_LONG).show();
			redirect();
		}
	}

	public void downLoadNewVersion(String url, boolean isExit) {
		// The download runs in a task built with this activity and the exit flag; it reports back
		// through installNewVersion.
		DownloadNewVersionTask downloadNewVersionTask = new DownloadNewVersionTask(this,isExit);
		downloadNewVersionTask.execute(url);
	}
	
	//初始化导航点
	private void initDots(){
		int count = pics.length;
        // The sizes are in pixels: each dot is 12 by 12 with 10 px of margin on each side. All
        // dots share one params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(12, 12); 
        params.setMargins(10, 0, 10, 0);
        for(int j=0;j<count;j++){
        	ImageButton btn = new ImageButton(this);
	    	btn.setLayoutParams(params); 
	    	btn.setBackgroundResource(R.drawable.doc_selector);
	    	mDotsLayout.addView(btn);
        }
        // Marks the first dot, matching the pager's starting page; onPageSelected keeps the marks
        // in step after that.
        mDotsLayout.getChildAt(0).setSelected(true);
	}
	
	@SuppressLint("InflateParams")
	private void initPager(){
		views = new SparseArray<View>();
		int size = pics.length;
		LayoutInflater inflater = getLayoutInflater();
        // Page i pairs pics[i] with txts[i]; both arrays hold five entries, so the pages are keyed
        // 0 to 4.
        for(int i=0; i<size; i++){
        	View imageLayout = inflater.inflate(R.layout.item_guide_image, null);
        	ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
        	imageView.setImageResource(pics[i]);
        	TextView tv = (TextView) imageLayout.findViewById(R.id.page_start_txt);
        	tv.setText(txts[i]);
        	FancyTextView mStartBtn = (FancyTextView) imageLayout.findViewById(R.id.page_start_btn);
        	// Only the last page shows the start button. INVISIBLE on earlier pages keeps the
        	// layout the same size on every page.
        	if (i != size - 1) {
        		mStartBtn.setVisibility(View.INVISIBLE);
        	} else {
        		mStartBtn.setVisibility(View.VISIBLE);
        		mStartBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						redirect();
					} 
        		});
        	}
            views.append(i, imageLayout);
        }
	}

	protected void initView(){
		mPage = (ViewPager) findViewById(R.id.pager);
		mDotsLayout = (LinearLayout)findViewById(R.id.guide_dots);
		timeAnchor = System.currentTimeMillis();
		try {
			int version = Utils.getVersionCode(getBaseContext());
			SharedPreferenceUtils sharedPreferenceUtils = SharedPreferenceUtils.getInstance(this);
			int spV = sharedPreferenceUtils.getSharedKeyInt("versionCode");
			// The guide shows only when firstEntry is unset and the stored version code differs
			// from the installed one. Both keys are written right after, so later launches take
			// the login path.
			if(!sharedPreferenceUtils.getSharedKeyB("firstEntry") && version != spV){
				fileNoMedia();
				initPager();
				initDots();
				mPage.setVisibility(View.VISIBLE);
				mPage.setAdapter(new ImagePagerAdapter(views));
	    		mPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() { 
					@Override
					public void onPageSelected(int position) {
						// Selects exactly the dot whose index equals the new page and clears all
						// others.
						for(int i=0;i<mDotsLayout.getChildCount();i++){
							if(i == position){
								mDotsLayout.getChildAt(i).setSelected(true);
							}else{
								mDotsLayout.getChildAt(i).setSelected(false);
							}
						} 
					} 
					@Override
					public void onPageScrolled( int position, float positionOffset,
							int positionOffsetPixels) {} 
					@Override
					public void onPageScrollStateChanged(int state) {}
	    		});
	    		sharedPreferenceUtils.setSharedKey("versionCode", version);
				sharedPreferenceUtils.setSharedKey("firstEntry", true);
			}else{
				login();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(checkUpdateTask != null){
			// Cancelling triggers the task's onCancelled, which aborts any network call.
			// onPostExecute then skips the dialog, so a destroyed activity shows nothing.
			checkUpdateTask.cancel(true);
		}
	}

	/**
	 * Serves cached page views instead of inflating on demand. instantiateItem adds the stored
	 * view and returns that same view as the page key.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private SparseArray<View> views;
		ImagePagerAdapter(SparseArray<View> views){
			this.views = views;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}
		@Override
		public int getCount() {
			return views.size();
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the view itself, so identity and equality
			// decide the match.
			return view.equals(object);
		}
		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}
		@Override
		public Parcelable saveState() {return null;}
	}
	
	public class AutoCheckUpdateTask extends AsyncTask<Void, Integer, Boolean> {
		private VersionBean versionBean;

		private Call call;
		@Override
		protected Boolean doInBackground(Void... param) {
			// The cancel flag is checked before the request, after the call is built and again at
			// the end. This lets an onDestroy cancel stop the work at each stage.
			if(isCancelled()){
				return false;
			}else{
				NetWorkService mService = new NetWorkService();
				String versionName = Utils.getVersionName(StartPageActivity.this);
				call = mService.autoCheckUpdate(MyApplication.getInstance().getLanguage(), versionName,
						MyApplication.getInstance().getProductId());
				if(isCancelled()){
					return false;
				}else{
					versionBean = HttpUtils.getResult(VersionBean.class, call);
				}
			}
			return isCancelled()?false:true;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			// Aborts the HTTP call if it had been created before cancellation.
			if(call != null){
				call.cancel();
			}
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(!isCancelled()){
				// Offers the update only when the response parsed and reports success. A failed or
				// empty response passes no URL, which goes straight to routing.
				if(versionBean != null && versionBean.isSuccess()){
					askForUpdate(versionBean.getAppURL(),versionBean.isMust(),versionBean.getMessage());
				}else{
					askForUpdate(null,false,null);
				}
			}
		}
	}
	
	
}
