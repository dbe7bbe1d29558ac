/*
 * Binds to AudioPlayerService while the activity is started and forwards play, pause, stop and
 * release requests to it, recording the last request in playerState. Delayed playback uses a
 * java.util.Timer: startPlayTask schedules a PlayTask, which later calls playAudio on the timer's
 * thread. cancelPlayTask runs on pause and destroy and flags the timer as cancelled. getTimer then
 * swaps in a fresh Timer on the next request, because a cancelled Timer accepts no new tasks.
 * startPlayTask reads the public audioFiles and curIndex fields to decide whether anything is left
 * to play.
 */
package com.teldaza.hellohsk.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.view.ViewPager;

import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
import com.teldaza.hellohsk.service.AudioPlayerService;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.logger.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the audio playback and timer controls of a detail screen.
 * 
 */
public class DetailActivity extends BaseActionbarActivity{

	private static final String TAG = "DetailActivity--------------";
	private AudioPlayerService audioPlayerService;
	private boolean mBound = false;
	/**
	 * True when bindService accepted the request, and onStop unbinds only then; mBound, by
	 * contrast, turns true only once onServiceConnected has delivered the service.
	 */
	private boolean mBinding = false;
	public boolean isTipDialogShowedUp = false;
	/**
	 * Last request forwarded: -1 before any, 0 after play or start, 1 after pause, 2 after stop, 3
	 * after release.
	 */
	private int playerState = -1;
	/**
	 * Static, so the flag is shared by every DetailActivity instance rather than held per
	 * activity.
	 */
	public static boolean isTimerCanceled = false;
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
	public ViewPager practiceViewPager;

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
		// unbindService does not trigger onServiceDisconnected, so mBound is cleared here to keep
		// player calls from reaching a service no longer held.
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
	protected void onPause() {
		super.onPause();
		cancelPlayTask();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		cancelPlayTask();
		timer = null;
	}

	// media player control
	public void playAudio(String fileName) {
		// Calls made before the service connects, or after onStop, are dropped without error and
		// leave playerState unchanged.
		if (mBound) {
			audioPlayerService.playAudio(fileName);
			playerState = 0;
		}
	}

	public void playAudio(String fileName, Long delayTime) {
		if (mBound) {
			audioPlayerService.playAudio(fileName, delayTime);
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

	/**
	 * With no timer set, the cancelled flag is left as it was.
	 */
	public void cancelPlayTask() {
		if (timer != null) {
			timer.cancel();
			isTimerCanceled = true;
		}
	}

	/**
	 * A cancelled Timer throws IllegalStateException on schedule, so a replacement is made only
	 * after cancelPlayTask set the flag; otherwise the current field is returned as is.
	 */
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
		// Each call creates a new Timer and overwrites the field, so cancelChangePageTimer reaches
		// only the most recent one.
		changePageTimer = new Timer("AUTO_CHANGE_PAGE_TIMER");
		return changePageTimer;
	}

	public void cancelChangePageTimer() {
		if (changePageTimer != null) {
			try {
				changePageTimer.cancel();
			} catch (Exception e) {
				Logger.e(TAG, "try to cancel 'changePageTimer' error!");
			}
		}
	}

	public void startPlayTask(String fn) {
		// Schedules nothing once curIndex equals the list size, for example curIndex 3 with three
		// files; the default delay is Constants.PAUSE_TIME_MEDIUM.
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
			// Runs on the timer's own thread, not the main thread.
			playAudio(fn);
		}

	}

	public void clearAudioFile() {
		audioFiles.clear();
		curIndex = 0;
	}

}
