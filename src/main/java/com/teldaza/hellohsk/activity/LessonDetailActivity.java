/*
 * Shows one lesson as tabs: introduction and practice always, words and phrases only when the
 * lesson has them. Each tab is backed by a fragment that alterTabFragment swaps into the tab
 * content area, and the activity carries the same audio service binding and timer-driven playback
 * as DetailActivity. onCreate reads the lesson ids from the intent, stores a most-recent-study
 * record in the background and registers a CompleteProgress entry in
 * Constants.COMPLETE_LESSONDETAIL. It then starts InitProgressDataTask, whose callback merges the
 * loaded progress with that entry. onPause moves pending progress into Constants.COMPLETE_PROGRESS
 * and starts a practice record sync task, and showGroup rebuilds the practice page after clearing
 * the shared result storage.
 */
package com.teldaza.hellohsk.activity;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.db.UserLaterRecord;
import com.teldaza.hellohsk.fragment.IntroFragment;
import com.teldaza.hellohsk.fragment.PracticeFragment;
import com.teldaza.hellohsk.fragment.PracticeResultChartFragment;
import com.teldaza.hellohsk.fragment.WordsFragment;
import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.pojo.Introduction;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.service.AudioPlayerService;
import com.teldaza.hellohsk.task.InitProgressDataTask;
import com.teldaza.hellohsk.task.SynchPracticeRecordTask;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.ThreadPoolUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.XmlDataReader;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "NewApi", "Recycle" })
public class LessonDetailActivity extends BaseActionbarActivity {

	private ActionBar actionBar;
	private TabHost mTabHost;
	public boolean isTipDialogShowedUp = false;
	private Fragment currentFragment;
	private Fragment introFragment;
	private Fragment wordsFragment;
	private Fragment phraseFragment;
	private Fragment practiceFragment;
	private SynchPracticeRecordTask recordTask;
	private static final String TAG = "LessonDetailActivity--------------";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lesson_detail);
		Intent intent = getIntent();
		orgId = intent.getStringExtra("orgId");
		courseId = intent.getStringExtra("courseId");
		// The lesson id comes from the LESSON_FOLDER_NAME extra and keys both the progress maps
		// and the stored record.
		lessonId = intent.getStringExtra("LESSON_FOLDER_NAME");
		// Called early in setup, but the database work runs on a pool thread, so onCreate is not
		// blocked by it.
		saveUserLaterRecord(Utils.getUid(this),lessonId,orgId,courseId);
		needTimes = ConfigUtil.getInt(this, "AUDIO_NEED_TIMES");
		
		// A field set to -1 on this object marks a section the lesson lacks; the callback later
		// copies these values over.
		CompleteProgress mProgress = new CompleteProgress(orgId, courseId, lessonId);
		
		// init timer
		timer = new Timer("AUTO_PLAYER_TIMER");
		// get actionbar
		actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(getIntent().getStringExtra("lessonName"));
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup must run before addTab when the TabHost is found by id rather than hosted by a
		// TabActivity.
		mTabHost.setup();

		// fragment obj
		Introduction introduction = XmlDataReader.getIntroduction(
				intent.getStringExtra("LESSON_DETAIL_DATA_PATH"), "introduction.xml");
		introFragment = new IntroFragment();
		Bundle introTabArgs = new Bundle();
		introTabArgs.putSerializable("INTRODUCTION_OBJ", introduction);
		introFragment.setArguments(introTabArgs);

		// introduction
		mTabHost.addTab(mTabHost
				.newTabSpec("0")
				.setIndicator(
						getString(R.string.lesson_detail_tab_title_intro))
				.setContent(new DummyTabFactory(this)));

		// words
		if (!TextUtils.isEmpty(introduction.getWordsCount())
				&& Integer.parseInt(introduction.getWordsCount()) > 0) {
			wordsFragment = new WordsFragment();
			Bundle wordsParam = new Bundle();
			wordsParam.putString("DATA_DESC_XML_NAME", "words.xml");
			wordsFragment.setArguments(wordsParam);
			mTabHost.addTab(mTabHost
					.newTabSpec("1")
					.setIndicator(
							getString(R.string.lesson_detail_tab_title_words))
					.setContent(new DummyTabFactory(this)));
		}
		else{
			// A non-empty count must parse as an integer, and only a positive one adds the tab;
			// otherwise tab id "1" never occurs and words progress is marked -1.
			mProgress.words = -1;
		}

		// phrase
		if (!TextUtils.isEmpty(introduction.getSentencesCount())
				&& Integer.parseInt(introduction.getSentencesCount()) > 0) {
			// The phrase tab reuses WordsFragment; only the data XML name, sentences.xml, differs.
			phraseFragment = new WordsFragment();
			Bundle phraseParam = new Bundle();
			phraseParam.putString("DATA_DESC_XML_NAME", "sentences.xml");
			phraseFragment.setArguments(phraseParam);
			mTabHost.addTab(mTabHost
					.newTabSpec("2")
					.setIndicator(
							getString(R.string.lesson_detail_tab_title_phrases))
					.setContent(new DummyTabFactory(this)));
		}
		else{
			// Without a positive sentence count, tab id "2" never occurs and phrase progress is
			// marked -1.
			mProgress.phrase = -1;
		}

		// practice
		practiceFragment = new PracticeFragment();
		
		// register the progress entry before the practice data is loaded
		Constants.COMPLETE_LESSONDETAIL.put(lessonId, mProgress);
		
		// The practice tab is always added, with id "3".
		mTabHost.addTab(mTabHost
				.newTabSpec("3")
				.setIndicator(
						getString(R.string.lesson_detail_tab_title_practice))
				.setContent(new DummyTabFactory(this)));

		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				Fragment fragment = null;
				 // Ids follow the tab specs above, and any id other than "0" to "2" maps to
				 // practiceFragment; ids "1" and "2" only occur when those tabs were added, so
				 // their fragments are set.
				 if (TextUtils.equals(tabId, "0")) {
					fragment = introFragment;
				} else if (TextUtils.equals(tabId, "1")) {
					fragment = wordsFragment;
				} else if (TextUtils.equals(tabId, "2")) {
					fragment = phraseFragment;
				} else {
					fragment = practiceFragment;
				}

				alterTabFragment(fragment);
			}
		});

		// The listener was attached after the tabs were added, so the initial tab gets no change
		// event and its fragment is shown here directly.
		alterTabFragment(introFragment);
		// Started after the progress entry is in the map, so the callback can read the words and
		// phrase values from it.
		initProgressData();
	}

	private void alterTabFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		// replace removes whatever fragments sit in the tab content container before adding the
		// new one.
		ft.replace(android.R.id.tabcontent, fragment);
		ft.commit();
		if (currentFragment != null) {
			ft.remove(currentFragment);
		}
		currentFragment = fragment;
	}

	private void initProgressData() {
		StringBuffer filePath = new StringBuffer(
				getIntent().getStringExtra("LESSON_DETAIL_DATA_PATH"));
		// The file name is appended with no separator, so the path extra must already end in one.
		filePath.append("practice.xml");
		InitProgressDataTask initCPTask = new InitProgressDataTask(this,
				filePath.toString());
		
		// From Honeycomb on, execute runs AsyncTasks one at a time; the thread pool executor lets
		// this load run alongside other tasks.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			initCPTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, lessonId);
		else
			initCPTask.execute(lessonId);
		
	}

	public void initProgressDataCallBack(CompleteProgress cp, boolean isSaved) {
		// When no saved record exists, the new progress gets this lesson's org and course ids and
		// status 1.
		if (!isSaved) {
			cp.orgId = orgId;
			cp.courseId = courseId;
			cp.status = 1;
		}
		// Introduction progress is set to 100 on every load.
		cp.intro = 100;
		// keep the words and phrase progress already stored for this lesson
		if (Constants.COMPLETE_LESSONDETAIL.get(lessonId) != null) {
			CompleteProgress newCP = Constants.COMPLETE_LESSONDETAIL
					.get(lessonId);
			cp.words = newCP.words;
			cp.phrase = newCP.phrase;
		}
		// Example: a lesson without a phrases tab registered phrase = -1 in onCreate, so cp.phrase
		// becomes -1 whatever the task loaded; the merged object then replaces the map entry.
		Constants.COMPLETE_LESSONDETAIL.put(lessonId, cp);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Intent intent = new Intent(this, AudioPlayerService.class);
		mBinding = bindService(intent, conn, BIND_AUTO_CREATE);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mBinding) {
			unbindService(conn);
			mBinding = false;
		}
		// unbindService does not deliver onServiceDisconnected, so mBound is cleared here.
		mBound = false;
	}

	/**
	 * Defines callbacks for service binding, passed to bindService()
	 */
	private ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// We've bound to the service, cast the IBinder
			// and get the service instance
			AudioPlayerService.AudioPlayerBinder binder = (AudioPlayerService.AudioPlayerBinder) service;
			audioPlayerService = binder.getService();
			mBound = true;
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up (home) closes the activity; other items go to the superclass.
		boolean hadIntercept = false;
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			hadIntercept = true;
			break;
		default:
			hadIntercept = super.onOptionsItemSelected(item);
			break;
		}
		return hadIntercept;
	}

	public void showCheckResultBar(View v) {
		// The bar is shown only when practice records exist; showResultChart applies the same
		// check before building the chart.
		if (!Constants.PRACTICE_RECORDS.isEmpty())
			findViewById(R.id.check_result).setVisibility(View.VISIBLE);
	}

	public void hideCheckResultBar(View v) {
		findViewById(R.id.check_result).setVisibility(View.GONE);
	}

	public void showResultChart(View v) {
		if (!Constants.PRACTICE_RECORDS.isEmpty()) {
			Fragment fragment = new PracticeResultChartFragment();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(android.R.id.tabcontent, fragment);
			ft.commit();
			ft.disallowAddToBackStack();
		}
	}

	public void startOver(View v) {
		showGroup(curGroupId, true);
	}

	public void jumpToNextGroup(View v) {
		// Example: if getGroupCount returns 3 and curGroupId is 3, the sum 4 exceeds it and
		// nothing happens.
		if (curGroupId + 1 <= Utils.getGroupCount(countOfTopics)) {
			showGroup(curGroupId + 1, false);
		}
	}

	public void showGroup(int groupId, boolean type) {
		// Proceeds when the group changes, when at least one group exists, or when type is true as
		// from startOver; it skips only for the same group with no groups and type false.
		if (curGroupId != groupId || Utils.getGroupCount(countOfTopics) > 0|| type) {
			// clear data of those storages
			Constants.PRACTICE_RESULT.clear();
			MyApplication.getInstance().setProrecordNum(0);

			curGroupId = groupId;
			Fragment practiceFragment = new PracticeFragment();
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			ft.replace(android.R.id.tabcontent, practiceFragment);
			ft.commit();
		}
	}

	public static class PlaceholderFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_tab_intro,
					container, false);

			return rootView;
		}
	}

	// This is a dummy TabFactory
	static class DummyTabFactory implements TabHost.TabContentFactory {
		private Context context;

		public DummyTabFactory(Context ctx) {
			this.context = ctx;
		}

		@Override
		public View createTabContent(String tag) {
			// The real tab content is the fragment swapped into android.R.id.tabcontent, so each
			// tab only needs an empty, zero-size placeholder view.
			View v = new ImageView(context);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}

	/**
	 * 隐藏输入法
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only ACTION_DOWN is checked, and the event is always passed on to super, so the touched
		// view still receives it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {

			View v = getCurrentFocus();

			if (isShouldHideInput(v, ev)) {

				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Only a focused EditText can cause hiding; any other focused view, or none, returns
		// false.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// Bounds are exclusive and taken from the view's window location. Example: an EditText
			// at (20, 100) sized 200 by 50 spans x 20..220 and y 100..150; a touch at (30, 120)
			// keeps the keyboard, (30, 300) hides it, and one exactly at x 20 counts as outside.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取InputMethodManager，隐藏软键盘
	 * 
	 * @param token
	 */
	private void hideSoftInput(IBinder token) {
		// A view not attached to a window has no token; then nothing happens.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Recreates the playback timer that onPause cancelled, since cancelPlayTask set
		// isTimerCanceled.
		getTimer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		cancelPlayTask();
		// Only a task not currently running, pending or finished, is cancelled before a new one
		// replaces it.
		if (recordTask != null
				&& recordTask.getStatus() != AsyncTask.Status.RUNNING) {
			recordTask.cancel(true);
		}
		// putAll overwrites entries with the same lesson id in COMPLETE_PROGRESS, then the pending
		// map is emptied.
		if(!Constants.COMPLETE_LESSONDETAIL.isEmpty()){
			Constants.COMPLETE_PROGRESS.putAll(Constants.COMPLETE_LESSONDETAIL);
			Constants.COMPLETE_LESSONDETAIL.clear();
		}
		
		// A new sync task is created and started on every pause.
		recordTask = new SynchPracticeRecordTask(this,new PracticeRecord(orgId, courseId, lessonId),true,1);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			recordTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		else
			recordTask.execute();
	}
	
	// media player
	private AudioPlayerService audioPlayerService;
	private boolean mBound = false;
	private boolean mBinding = false;
	// -1 before any request, then 0 after play or start, 1 after pause, 2 after stop, 3 after
	// release.
	private int playerState = -1;
	// Static, so shared by all LessonDetailActivity instances and separate from the flag of the
	// same name in DetailActivity.
	public static boolean isTimerCanceled = false;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelPlayTask();
		// These stores are static and outlive the activity, so they are reset here.
		MyApplication.getInstance().setProrecordNum(0);
		Constants.PRACTICE_RESULT.clear();
		Constants.topicHelpResults.clear();
		timer = null;
	}

	// media player control
	public void playAudio(String fileName) {
		// As in every player method here, calls are dropped while unbound, leaving playerState
		// unchanged.
		if (mBound) {
			audioPlayerService.playAudio(fileName);
			playerState = 0;
		}
	}

	public void playAudio(String fileName, Long delayTime) {
		if (mBound) {
			audioPlayerService.playAudio(fileName,delayTime);
			playerState = 0;
		}
	}
	public void releasePlayer() {
		if (mBound) {
			audioPlayerService.releaseMediaPlayer();
			playerState = 3;
		}
	}

	public void startPlayer() {
		if (mBound) {
			audioPlayerService.startPlayer();
			playerState = 0;
		}
	}

	public void pausePlayer() {
		if (mBound) {
			audioPlayerService.pauseMediaPlayer();
			playerState = 1;
		}
	}
	
	public void stopPlayer() {
		if (mBound) {
			audioPlayerService.stopMediaPlayer();
			playerState = 2;
		}
	}

	public int getPlayeStatus() {
		return playerState;
	}

	// timer control
	private Timer timer;
	private Timer changePageTimer;
	public List<String> audioFiles = new ArrayList<String>();
	public int curIndex = 0;
	public int curGroupId = 1;
	public int playedTimes;
	public int needTimes;
	public int countOfTopics;
	public boolean isTheLastItem = false;
	public String orgId;
	public String courseId;
	public String lessonId;

	public void cancelPlayTask() {
		if (timer != null) {
			timer.cancel();
			isTimerCanceled = true;
		}
	}

	// A cancelled Timer rejects new tasks, so a fresh one is made only after cancelPlayTask set
	// the flag.
	public Timer getTimer() {
		if (isTimerCanceled) {
			timer = new Timer("AUTO_PLAYER_TIMER");
			isTimerCanceled = false;
		}
		return timer;
	}

	public void setTimer(Timer timer) {
		this.timer = timer;
	}

	public Timer getChangePageTimer() {
		// Overwrites the field on each call, so only the newest change-page timer can be
		// cancelled.
		changePageTimer = new Timer("AUTO_CHANGE_PAGE_TIMER");
		return changePageTimer;
	}

	public void cancelChangePageTimer() {
		if (changePageTimer != null) {
			try {
				changePageTimer.cancel();
			} catch (Exception e) {
				Log.e(TAG, "try to cancel 'changePageTimer' error!");
			}
		}
	}

	public void startPlayTask(String fn) {
		// Skips scheduling once curIndex equals audioFiles.size(), for example index 2 with two
		// files.
		if (audioFiles != null && curIndex != audioFiles.size())
			getTimer().schedule(new PlayTask(fn),
					Constants.PAUSE_TIME_MEDIUM);
	}
	
	public void startPlayTask(String fn, long delay) {
		if (audioFiles != null && curIndex != audioFiles.size())
			getTimer().schedule(new PlayTask(fn),
					delay);
	}

	// timer task
	private class PlayTask extends TimerTask {

		private String fn;

		public PlayTask(String fileName) {
			this.fn = fileName;
		}

		@Override
		public void run() {
			// Runs on the timer thread, not the main thread.
			playAudio(fn);
		}

	}
	
	public void clearAudioFile(){
		// The index is reset along with the list, so startPlayTask's end check starts over from
		// zero.
		audioFiles.clear();
		curIndex = 0;
	}
	
	/**
	 * UserLaterRecord表用于记录用户最近学习的一条数据
	 * 
	 * @param uid
	 * @param lessonId
	 * @param orgId
	 * @param courseId
	 */
	private void saveUserLaterRecord(final String uid, final String lessonId,final String orgId ,final String courseId) {
		// The database write and the broadcast run on a pool thread, and the broadcast is sent
		// only after insertOrUpdateUserRecord returns.
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				UserLaterRecord userLaterRecordDb = new UserLaterRecord(getBaseContext());
				userLaterRecordDb.insertOrUpdateUserRecord(uid, lessonId,orgId,courseId);
				LocalBroadcastManager.getInstance(getBaseContext())
				.sendBroadcast(new Intent(
						"com.hs.courseselectfragment_studyrecord"));
			}
		});
	}
}
