/*
 * Application object that holds app-wide session state: the current course, lesson, level,
 * language, product and guest flag. It also keeps a creation-ordered list of live activities and a
 * shared HTTP client. onCreate sets the static instance first, then initialises image loading, the
 * activity list, logging, Adjust, Google Analytics and Twitter via Fabric. The language, product
 * ID, guest flag and image loader are read on first use and cached. The email is reread from user
 * storage on every call.
 */
package com.teldaza.hellohsk.activity.frame;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.logger.LogLevel;
import com.teldaza.hellohsk.utils.logger.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.okhttp.OkHttpClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class MyApplication extends MultiDexApplication {
	private static final String TAG = "HelloHsk";
	private static MyApplication instance = null;
	private String destination;
	private String language = null;
	private String productId;// 产品ID
	private String courseName;// 当前课程名字
	private String orgFolder;// 课程和lesson等的组织和资源存放的目录
	private String courseFolder;// 当前课程资源文件夹
	private int level;// level ID
	private int orgId;
	private int cid;// 课程ID
	private int lid;// Lesson ID
	/**
	 * -1 means not yet loaded. getIsGuest reads from user storage for as long as the value is -1.
	 */
	private int isGuest = -1;// 默认设为-1
	private int prorecordNum = 0;
	private String email;
	private Boolean autoPlayAudio;
	private ImageLoader imageLoader;
	private LinkedList<Activity> allAtys;
	private OkHttpClient okHttpClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// This must be set before the init steps, because activities and helpers reach the
		// application through getInstance().
		instance = this;
		initImageLoader(this);// 初始化ImageLoader
		initAty();
		initLogger();
		initAdjust();
		initAnalytics();
		TwitterAuthConfig authConfig =
			new TwitterAuthConfig(getString(R.string.twitter_key), getString(R.string.twitter_secret));
		Fabric.with(this, new TwitterCore(authConfig));// Twitter
	}

	public static MyApplication getInstance() {
		if (instance == null) {
			synchronized (MyApplication.class) {
				if (instance == null) {
					instance = new MyApplication();
				}
			}
		}
		return instance;
	}

	private void initAdjust() {
		String appToken = ConfigUtil.getString(this, "ADJUST_TOKEN_ID");
		String environment = AdjustConfig.ENVIRONMENT_PRODUCTION;
		AdjustConfig config = new AdjustConfig(this, appToken, environment);
		Adjust.onCreate(config);
	}

	private void initAnalytics() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// Analytics hits are dispatched locally every 1800 seconds.
		analytics.setLocalDispatchPeriod(1800);
		Tracker tracker = analytics.newTracker(getString(R.string.analytics_str));
		tracker.enableExceptionReporting(true);// 崩溃报告
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
	}

	private void initLogger() {
		Logger.init(TAG).setMethodCount(3).setLogLevel(LogLevel.NONE);
	}

	public int getProrecordNum() {
		return prorecordNum;
	}

	public void addProrecordNum(int num) {
		// Keeps a running total by adding to the count instead of replacing it.
		prorecordNum += num;
	}

	public void setProrecordNum(int prorecordNum) {
		this.prorecordNum = prorecordNum;
	}

	private void initImageLoader(Context context) {
		// Images load on 3 threads at priority 3, with the newest requests served first (LIFO).
		// Only one size of each image is kept in memory.
		ImageLoaderConfiguration config =
			new ImageLoaderConfiguration.Builder(context).threadPriority(3)
				.denyCacheImageMultipleSizesInMemory().tasksProcessingOrder(QueueProcessingType.LIFO).threadPoolSize(3)
				.writeDebugLogs().build();
		ImageLoader.getInstance().init(config);
	}

	public String getCourseFolder() {
		return courseFolder;
	}

	public void setCourseFolder(String courseFolder) {
		this.courseFolder = courseFolder;
	}

	public String getOrgFolder() {
		return orgFolder;
	}

	public void setOrgFolder(String orgFolder) {
		this.orgFolder = orgFolder;
	}

	public String getLanguage() {
		if (null == language) {
			language = Utils.getLanguage(this);
			// For example, device language "zh" becomes "zh-hans" and other codes pass through
			// unchanged. The result is cached, and setLanguage(null) forces it to be recomputed on
			// the next call.
			language = "zh".equals(language) ? "zh-hans" : language;// 接口中简体中文用zh-hans
		}

		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getEmail() {
		UserInfoUtil userInfoUtil = UserInfoUtil.getInstance(this);
		// Reloads from UserInfoUtil on every call, overwriting any value given to setEmail.
		email = userInfoUtil.getEmail();
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Boolean getAutoPlayAudio() {
		return autoPlayAudio;
	}

	public void setAutoPlayAudio(Boolean autoPlayAudio) {
		this.autoPlayAudio = autoPlayAudio;
	}

	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getOrgId() {
		return orgId;
	}

	public void setOrgId(int orgId) {
		this.orgId = orgId;
	}

	public int getCid() {
		return cid;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getLid() {
		return lid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public String getProductId() {
		// Reads from config when the field is empty, so a non-empty value from setProductId takes
		// precedence.
		if (StringUtil.isEmpty(productId)) {
			productId = ConfigUtil.getString(this, "PRODUCT_ID");
		}

		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public ImageLoader getImageLoader() {
		if (null == imageLoader) {
			imageLoader = ImageLoader.getInstance();
		}

		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public int getIsGuest() {
		if (-1 == isGuest) {
			isGuest = UserInfoUtil.getInstance(this).getIsGuest();
		}

		return isGuest;
	}

	public void setIsGuest(int isGuest) {
		this.isGuest = isGuest;
	}

	// ---- Activity相关
	private void initAty() {
		allAtys = new LinkedList<Activity>();
	}

	public void pushAty(Activity aty) {
		// Activities are appended in creation order, so the last entry is the most recent.
		allAtys.addLast(aty);
	}

	public Activity pollAty() {
		// Returns the most recent activity without removing it, or null when the list is empty.
		return allAtys.size() == 0 ? null : allAtys.getLast();
	}

	public Activity getActivityByClass(Class clazz) {
		for (Activity activity : allAtys) {
			// Only an exact class match counts, so subclasses are not found. The first, and
			// oldest, match is returned.
			if (activity.getClass().equals(clazz)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * For each class given, only the oldest tracked instance is removed and finished. Any other
	 * instances of that class remain.
	 */
	public void removeAndFinish(Class... clazzs) {
		for (int i = 0; i < clazzs.length; i++) {
			Activity aty = getActivityByClass(clazzs[i]);
			if (aty != null) {
				allAtys.remove(aty);
				aty.finish();
			}
		}
	}

	public boolean removeAty(Activity aty) {
		boolean result = false;
		// Returns false for null or untracked activities, so calling it twice for the same
		// activity is harmless.
		if (aty != null && allAtys.contains(aty)) {
			allAtys.remove(aty);
			result = true;
		}
		return result;
	}

	public LinkedList<Activity> getAllAtys() {
		// The live list is returned. Callers that finish activities while iterating must copy it,
		// since finish() removes entries.
		return allAtys;
	}

	/**
	 * A single client is shared, and each call resets its timeouts in milliseconds for every user
	 * of it. requestTime sets the read timeout and soTimeOut sets the write timeout.
	 */
	public OkHttpClient getOkHttpClient(int requestTime, int soTimeOut) {
		if (null == okHttpClient) {
			okHttpClient = new OkHttpClient();
		}
		okHttpClient.setReadTimeout(requestTime, TimeUnit.MILLISECONDS);
		okHttpClient.setWriteTimeout(soTimeOut, TimeUnit.MILLISECONDS);
		return okHttpClient;
	}

}
