/*
 * Application subclass that holds process-wide state: the list of open activities, the current
 * course selection, cached user values and a shared OkHttp client. onCreate stores the instance,
 * then sets up image loading, the activity list, logging, analytics, TalkingData and Twitter
 * through Fabric. The activity list exists only once initAty has run, so pushAty and the other
 * list methods depend on onCreate having run first. Several getters fill their fields lazily when
 * empty: the language from the device, email and the guest flag from UserInfoUtil, and the product
 * id from ConfigUtil.
 */
package com.teldaza.hellohsk.activity;

import android.app.Activity;
import android.content.Context;
import android.support.multidex.MultiDexApplication;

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
import com.tendcloud.appcpa.TalkingDataAppCpa;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

public class MyApplication extends MultiDexApplication {

	private static final String TAG = "HelloHsk";

	private static MyApplication instance = null;

	/**
	 * Ordered oldest to newest, since pushAty appends at the end.
	 */
	private LinkedList<Activity> allAtys;

	private OkHttpClient okHttpClient;

	/**
	 * null means not yet resolved; getLanguage fills it on first use.
	 */
	private String language = null;

	private String destination;// 当前课程目的语

	private int level;// 当前课程的等级

	private int orgId;

	private String courseName;// 当前课程名称

	private Boolean autoPlayAudio;

	private String courseFolder;// 旧课程.zip包名

	private String orgFolder;// 包名.zip包名

	private String email;

	private ImageLoader imageLoader;

	/**
	 * -1 marks "not yet loaded"; any other value is returned as cached.
	 */
	private int isGuest = -1;

	private int cid;

	private int lid;

	private String productId;

	private int prorecordNum = 0;// 记录用户答题的个数

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before the other setup steps, so the getInstance call in the TalkingData line
		// returns this object.
		instance = this;
		initImageLoader(MyApplication.this);
		initAty();
		initLogger();
		initAnalytics();
		TalkingDataAppCpa.init(getInstance(), getString(R.string.talking_key), getString(R.string.talking_channel));
		/* twitter */
		TwitterAuthConfig authConfig = new TwitterAuthConfig(getString(R.string.twitter_key), getString(R.string.twitter_secret));
		Fabric.with(this, new TwitterCore(authConfig));
	}

	/**
	 * Returns the object stored by onCreate; the locked, double-checked branch runs only when no
	 * instance has been stored yet.
	 */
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

	private void initAnalytics() {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
		// The period is in seconds, so locally queued hits are sent every 30 minutes.
		analytics.setLocalDispatchPeriod(1800);
		Tracker tracker = analytics.newTracker(getString(R.string.analytics_str));
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
	}

	private void initLogger() {
		// LogLevel.NONE suppresses output; three stack frames would be shown per entry otherwise.
		Logger.init(TAG).setMethodCount(3).setLogLevel(LogLevel.NONE);
	}

	public int getProrecordNum() {
		return prorecordNum;
	}

	/**
	 * Adds to the running count rather than replacing it: a count of 5 after addProrecordNum(3)
	 * becomes 8.
	 */
	public void addProrecordNum(int prorecordNum) {
		this.prorecordNum += prorecordNum;
	}

	public void setProrecordNum(int prorecordNum) {
		this.prorecordNum = prorecordNum;
	}

	private void initImageLoader(Context context) {
		// NORM_PRIORITY - 2 gives priority 3. LIFO serves the newest requests first, and only one
		// size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)// 使用构造者来创建配置
				.threadPriority(Thread.NORM_PRIORITY - 2) // 线程优先级
				.denyCacheImageMultipleSizesInMemory()
				.tasksProcessingOrder(QueueProcessingType.LIFO)// 线程队列的类型
				.threadPoolSize(3)// 线程池大小
				.writeDebugLogs()
				.build();// 通过Builder构造者模式加载配置
		ImageLoader.getInstance().init(config);// 使用配置来初始化ImageLoader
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
		if (language == null) {
			language = Utils.getLanguage(this);
			// Only "zh" is rewritten to "zh-hans"; other codes are kept, and the result stays
			// cached until setLanguage replaces it.
			language = "zh".equals(language) ? "zh-hans" : language;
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
		// An empty value triggers a reread, so a user with no stored email causes a lookup on
		// every call.
		if (StringUtil.isEmpty(email)) {
			email = UserInfoUtil.getInstance(MyApplication.this).getEmail();
		}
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
		if (StringUtil.isEmpty(productId)) {
			productId = ConfigUtil.getString(this, "PRODUCT_ID");
		}
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public ImageLoader getImageLoader() {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		return imageLoader;
	}

	public void setImageLoader(ImageLoader imageLoader) {
		this.imageLoader = imageLoader;
	}

	public int getIsGuest() {
		if (-1 == isGuest) {// 如果内存中还没有,就去sharpreference取
			isGuest = UserInfoUtil.getInstance(MyApplication.this).getIsGuest();
		}
		return isGuest;
	}

	public void setIsGuest(int isGuest) {
		this.isGuest = isGuest;
	}

	private void initAty() {
		allAtys = new LinkedList<Activity>();
	}

	public void pushAty(Activity aty) {
		allAtys.addLast(aty);
	}

	public Activity pollAty() {
		// Returns the newest activity without removing it, or null when the list is empty.
		return allAtys.size() == 0 ? null : allAtys.getLast();
	}

	public Activity getActivityByClass(Class clazz) {
		Iterator<Activity> iterator = allAtys.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			// Matches the exact runtime class only, so a subclass of clazz is not found; the first
			// match in list order wins.
			if (activity.getClass().equals(clazz)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * For each class, only the first matching activity is removed and finished; classes with no
	 * open activity are skipped.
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

	/**
	 * Returns false for null or an activity that is not in the list, so callers can tell whether
	 * anything was removed.
	 */
	public boolean removeAty(Activity aty) {
		if (aty != null && allAtys.contains(aty)) {
			allAtys.remove(aty);
			return true;
		}
		return false;
	}

	/**
	 * Returns the live list, so callers that finish activities while iterating should copy it
	 * first, as MainTabActivity does.
	 */
	public LinkedList<Activity> getAllAtys() {
		return allAtys;
	}

	/**
	 * The client is created once and shared, but every call resets its read and write timeouts.
	 * For example, (10000, 5000) sets a 10 s read and 5 s write timeout for all users of the
	 * client until the next call.
	 */
	public OkHttpClient getOkHttpClient(int requestTime, int soTimeOut) {
		if (okHttpClient == null) {
			okHttpClient = new OkHttpClient();
		}
		okHttpClient.setReadTimeout(requestTime, TimeUnit.MILLISECONDS);
		okHttpClient.setWriteTimeout(soTimeOut, TimeUnit.MILLISECONDS);
		return okHttpClient;
	}

}
