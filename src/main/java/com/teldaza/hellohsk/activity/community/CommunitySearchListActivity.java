/*
 * Shows a searchable list of community posts and plays their voice clips. The search button either
 * closes the screen (empty box) or runs a query. GetCommunityListTask fetches each page in the
 * background and merges it into the communitys list that backs CommunityAdapter. Pull-to-refresh
 * replaces the list from the first page, and load-more appends the page after the last shown
 * post's topic ID. A tapped voice clip is played from a cached file or downloaded first, through
 * an AudioPlayerService bound in onStart and unbound in onStop. A local "ACTION_PLAY_COMPLETE"
 * broadcast resets the playing icon.
 */
package com.teldaza.hellohsk.activity.community;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.KeyBoardActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.adapter.CommunityAdapter;
import com.teldaza.hellohsk.custom.xlistview.IXListViewLoadMore;
import com.teldaza.hellohsk.custom.xlistview.IXListViewRefreshListener;
import com.teldaza.hellohsk.custom.xlistview.XListView;
import com.teldaza.hellohsk.interfaces.CommunityVoicePlayItemClick;
import com.teldaza.hellohsk.pojo.Community;
import com.teldaza.hellohsk.pojo.CommunityBean;
import com.teldaza.hellohsk.service.AudioPlayerService;
import com.teldaza.hellohsk.service.CommunityService;
import com.teldaza.hellohsk.utils.FileUtils;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.SharedPreferenceUtils;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.Utils;
import com.squareup.okhttp.Call;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

public class CommunitySearchListActivity extends KeyBoardActivity {
	/**
	 * Set just before each task is built, because the task constructor reads this field, not its
	 * own flag, to decide whether to page after the last post; clearListView also uses it to pick
	 * the indicator to stop.
	 */
	private int currentFlag = 0;/* 0 下拉 1 上拉 */
	private GetCommunityListTask getCommunityListTask;
	private List<Community> communitys;
	private XListView mListView;
	private CommunityAdapter mAdapter;
	private static final String TYPE = "0";
	private static final int PER_PAGE_NUM = 10;
	private EditText searchEdt;
	private TextView searchBtn;
	/**
	 * clickIndex is the data index of the post opened for details. status is 0 while the box is
	 * empty, so the button cancels, and 1 once it has text, so the button searches.
	 */
	private int clickIndex = -1, status = 0;
	private ImageView voiceImg;

	/**
	 * The in-flight voice download, stopped by stopVoiceDownload.
	 */
	private HttpHandler handler;
	private final FinalHttp fh = new FinalHttp();

	/**
	 * mBound is true only between onServiceConnected and a disconnect or onStop; mBinding holds
	 * bindService's result so onStop unbinds only after a successful bind request.
	 */
	private boolean mBound = false;
	private boolean mBinding = false;
	private AudioPlayerService audioPlayerService;
	/**
	 * 0 playing, 1 paused, 3 released, -1 before any player call; exposed through getPlayeStatus.
	 */
	private int playerState = -1;
	/**
	 * Kept in a field because the background task reads it for every page, so load-more keeps the
	 * last submitted query even if the box text has since changed.
	 */
	private String searchStr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communitysearch_list);
		initView();
		initListener();
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.community_lv);
		searchEdt = (EditText) findViewById(R.id.search_edt);
		searchBtn = (TextView) findViewById(R.id.search_btn);
		communitys = new ArrayList<Community>();
		mAdapter = new CommunityAdapter(this, communitys, mListView);
		// The stop flag only stops. Otherwise any current download and playback are stopped first,
		// so only one icon animates. Then this item becomes current and its clip is fetched, using
		// the post's topic ID as the file name.
		mAdapter.setCommunityVoicePlayItemClick(new CommunityVoicePlayItemClick() {
			@Override
			public void onItemClick(ImageView img, String url, int position,
					boolean stop) {
				if (!stop) {
					stopVoiceDownload();
					voiceImg = img;
					mAdapter.startLoadingAnim(img);
					mAdapter.setCurrentItem(position);
					downloadVoice(url, communitys.get(position).getTopicID());
				} else {
					stopVoiceDownload();
				}
			}
		});
		mListView.setAdapter(mAdapter);
	}

	private void loadFirst() {
		// The Handler is created on the main thread, so update(0) runs there after 400 ms.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				mListView.update(0);
			}
		}, 400);
	}

	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list's header row and is ignored; data rows are shifted by
				// one, e.g. tapping position 3 opens communitys.get(2).
				if (position != 0) {
					clickIndex = position - 1;
					startActivityForResult(new Intent(
							CommunitySearchListActivity.this,
							CommunityDetailActivity.class).putExtra(
							"communityId",
							communitys.get(position - 1).getTopicID()), 0);
				}
			}
		});
		mListView.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				// A cancelled AsyncTask never reaches onPostExecute, so the load-more footer it
				// might own is stopped here before the refresh starts.
				if (getCommunityListTask != null
						&& getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
					clearListBottom();
					getCommunityListTask.cancel(true);
				}
				// Re-enabled by onPostExecute or onCancelled, so no new search can start
				// mid-refresh.
				searchBtn.setEnabled(false);
				mListView.startPullLoad();
				currentFlag = 0;
				getCommunityListTask = new GetCommunityListTask(0);
				// On API 11 and later plain execute runs tasks one at a time, so the thread pool
				// is chosen explicitly; older versions use execute.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					getCommunityListTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else {
					getCommunityListTask.execute(new Void[0]);
				}
			}
		});
		mListView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				if (getCommunityListTask != null
						&& getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
					// Mirror of the refresh case: a running refresh is stopped with a timestamp
					// before the load-more task replaces it.
					clearListTop();
					getCommunityListTask.cancel(true);
				}
				currentFlag = 1;
				getCommunityListTask = new GetCommunityListTask(1);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					getCommunityListTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} else {
					getCommunityListTask.execute(new Void[0]);
				}
			}
		});
		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit sets status, which search() reads to choose between closing the screen
				// and searching.
				if (s.length() == 0) {
					status = 0;
					searchBtn.setText(R.string.btn_cancel);
				} else {
					status = 1;
					searchBtn.setText(R.string.search_str);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Registered from onCreate and unregistered in onDestroy, so it covers the activity's
		// whole life.
		LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(mReceiver,
				new IntentFilter("ACTION_PLAY_COMPLETE"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relies on the detail screen returning an intent with like and reply counts as strings,
		// and on clickIndex still pointing at the opened post.
		if (resultCode == RESULT_OK) {
			String likeCount = data.getStringExtra("likeCount");
			String replyCount = data.getStringExtra("replyCount");
			Community c = communitys.get(clickIndex);
			c.setLiked(likeCount);
			c.setReplied(replyCount);
			mAdapter.notifyDataSetChanged();
		}
	}

	private void clearListTop() {
		searchBtn.setEnabled(true);
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
		Date date = new Date();
		mListView.stopRefresh(format.format(date));
	}

	private void clearListBottom() {
		mListView.stopLoadMore();
		searchBtn.setEnabled(true);
	}

	/**
	 * Stops the header with an "MM-dd HH:mm:ss" time when currentFlag is 0, otherwise the footer.
	 */
	private void clearListView() {
		searchBtn.setEnabled(true);
		if (currentFlag == 0) {
			SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss");
			Date date = new Date();
			mListView.stopRefresh(format.format(date));
		} else {
			mListView.stopLoadMore();
		}
	}

	public void search(View view) {
		// With status 0 the button acts as cancel. A query of only spaces trims to empty and shows
		// a toast instead of searching.
		if (status == 0) {
			hideKeyBoard();
			finish();
		} else {
			// Makes the search box focusable and requests focus for it before the keyboard is
			// hidden.
			loseFocus();
			searchStr = searchEdt.getText().toString().trim();
			if (TextUtils.isEmpty(searchStr)) {
				UIUtils.showToast(getBaseContext(), getResources().getString(
						R.string.content_not_null), Toast.LENGTH_SHORT);
			} else {
				hideKeyBoard();
				mListView.setVisibility(View.VISIBLE);
				mListView.startPullRefreash();
				startSearch();
			}
		}
	}

	/**
	 * Cancels any running task and stops the list indicators. Hides load-more so the new query
	 * cannot page from the old results, then posts loadFirst and clears the shown list.
	 */
	private void startSearch() {
		if (getCommunityListTask != null
				&& getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
			getCommunityListTask.cancel(true);
		}
		clearListView();
		mListView.hidePullLoad();
		loadFirst();
		communitys.clear();
		mAdapter.notifyDataSetChanged();
	}

	private void loseFocus() {
		searchEdt.setFocusable(true);
		searchEdt.setFocusableInTouchMode(true);
		searchEdt.requestFocus();
	}

	@Override
	public void onDestroy() {
		if (getCommunityListTask != null) {
			getCommunityListTask.cancel(true);
		}
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	/**
	 * The single reset path for voice: used by taps, download failures, the completion broadcast
	 * and onStop. pausePlayer does nothing while unbound.
	 */
	private void stopVoiceDownload() {
		if (handler != null) {
			handler.stop();
		}
		pausePlayer();
		mAdapter.stopAnim(voiceImg);
		mAdapter.setCurrentItem(-1);
	}

	/**
	 * A cached file at the path from setCommunityPlayAddress is played at once. Otherwise the clip
	 * is downloaded to a temporary path and renamed to the cached path on success, so a partial
	 * download is never taken as cached.
	 */
	private void downloadVoice(String url, String fileName) {
		final File localFile = FileUtils.setCommunityPlayAddress(fileName);
		if (localFile.exists()) {
			play(localFile.getAbsolutePath());
		} else {
			Log.e("url", "" + url);
			// replace changes every "mp3" in the absolute path, not only the extension.
			String targetUrl = localFile.getAbsolutePath().replace("mp3", "hs");
			handler = fh.download(url, targetUrl, true,
					new AjaxCallBack<File>() {

						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							String targetPath = FileUtils.fileRename(t,
									localFile);
							play(targetPath);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Log.e("strMsg", "" + strMsg);
							super.onFailure(t, errorNo, strMsg);
							// HTTP 416 means the requested range lies beyond the file; here it is
							// taken as an already complete temporary file, which is renamed and
							// played.
							if (errorNo == 416) {
								play(FileUtils.fileRename(new File(targetUrl), localFile));
							} else {
								stopVoiceDownload();
								UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
							}
						}

					});
		}

	}

	/********************************* 播放语音 ********************************/

	@Override
	public void onStart() {
		super.onStart();
		initPlay();
	}

	private void initPlay() {
		// BIND_AUTO_CREATE creates the service if needed. playAudio calls made before
		// onServiceConnected arrives are ignored.
		Intent intent = new Intent(getBaseContext(), AudioPlayerService.class);
		mBinding = bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Playback is reset before unbinding. mBound is cleared by hand because
		// onServiceDisconnected is not called on a normal unbind.
		stopVoiceDownload();
		if (mBinding) {
			unbindService(conn);
			mBinding = false;
		}
		mBound = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only pauses; the icon animation is reset later by onStop.
		if (mBound) {
			audioPlayerService.pauseMediaPlayer();
			playerState = 1;
		}
	}

	protected ServiceConnection conn = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the service's binder to be an AudioPlayerBinder returned in the
			// same process.
			AudioPlayerService.AudioPlayerBinder binder = (AudioPlayerService.AudioPlayerBinder) service;
			audioPlayerService = binder.getService();
			mBound = true;
		}
	};

	public void playAudio(String fileName) {
		if (mBound) {
			audioPlayerService.playAudio(fileName);
			playerState = 0;
		}
	}

	public void playAudio(String fileName, Long delay) {
		if (mBound) {
			audioPlayerService.playAudio(fileName, delay);
			playerState = 0;
		}
	}

	public void releasePlayer() {
		if (mBound) {
			audioPlayerService.releaseMediaPlayer();
			playerState = 3;
		}
	}

	public int getPlayeStatus() {
		return playerState;
	}

	public void pausePlayer() {
		if (mBound) {
			audioPlayerService.pauseMediaPlayer();
			playerState = 1;
		}
	}
	
	private void play(String path) {
		mAdapter.startPlayAnim(voiceImg);
		playAudio(path);
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("ACTION_PLAY_COMPLETE")) {
				// The extra defaults to true, so a broadcast without it counts as complete.
				boolean isPlayComplete = intent.getBooleanExtra(
						"ACTION_PLAY_COMPLETE", true);
				if (isPlayComplete) {
					stopVoiceDownload();
				}
			}
		}
	};

	/******************************* 播放语音 *********************************/

	private class GetCommunityListTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Chooses replace (0) or append (1) in onPostExecute.
		 */
		private int flag = 0;
		private Call call;
		private List<Community> tempCommunitys;
		/**
		 * Empty for the first page; for load-more it holds the topic ID of the last shown post.
		 */
		private String mid = "";

		public GetCommunityListTask(int flag) {
			this.flag = flag;
			// the last shown post, read here on the main thread that changes the list
			if (currentFlag != 0) {
				if (communitys != null && communitys.size() > 0) {
					mid = communitys.get(communitys.size() - 1).getTopicID();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Checks between steps let a cancel skip the network request. A false result makes
			// onPostExecute return early, and onCancelled runs instead.
			if (isCancelled()) {
				return false;
			}
			CommunityService mService = new CommunityService();
			String productId = MyApplication.getInstance().getProductId();
			if (isCancelled()) {
				return false;
			}
			// Requests PER_PAGE_NUM records after mid, filtered by searchStr.
			call = mService.getCommunityList(Utils
					.getUid(getBaseContext()), MyApplication
					.getInstance().getLanguage(), productId, mid,
					PER_PAGE_NUM + "", "0", null, searchStr);
			if (isCancelled()) {
				return false;
			}
			CommunityBean communityBean = HttpUtils.getResult(
					CommunityBean.class, call);
			// 加载成功后的操作
			if (communityBean != null) {
				// A non-null response also stores the post and reply limits in shared preferences.
				// A null response leaves tempCommunitys null, which onPostExecute reports as a
				// network error.
				tempCommunitys = communityBean.getRecords();
				SharedPreferenceUtils.getInstance(MyApplication.getInstance())
						.setSharedKey("postlimit", communityBean.getPostLimit());
				SharedPreferenceUtils.getInstance(MyApplication.getInstance())
						.setSharedKey("replyLimit",
								communityBean.getReplyLimit());
			}
			return isCancelled() ? false : true;
		}

		protected void onCancelled() {
			super.onCancelled();
			if (searchBtn != null) {
				searchBtn.setEnabled(true);
			}
			// Cancels the HTTP call if one was already created.
			if (call != null) {
				call.cancel();
				call = null;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result) {
				return;
			}
			if (isCancelled()) {
				return;
			}
			searchBtn.setEnabled(true);
			switch (flag) {
			case 0:
				SimpleDateFormat format = new SimpleDateFormat(
						"MM-dd HH:mm:ss");
				mListView.stopRefresh(format.format(new Date()));
				// Refresh replaces the list. Example: 7 results are fewer than 10, so load-more is
				// hidden. An empty but non-null page leaves the list as it is with no toast.
				if (tempCommunitys != null && tempCommunitys.size() > 0) {
					communitys.clear();
					communitys.addAll(tempCommunitys);
					mAdapter.notifyDataSetChanged();
					if (communitys.size() < PER_PAGE_NUM) {
						mListView.hidePullLoad();
					} else if (tempCommunitys.size() < PER_PAGE_NUM) {
						mListView.noMoreForShow();
					}
					tempCommunitys = null;
				} else {
					if (tempCommunitys == null) {
						UIUtils.showToast(
								getBaseContext(),
								getString(R.string.error_network_unavailable),
								Toast.LENGTH_SHORT);
					}
				}
				break;
			case 1:
				mListView.stopLoadMore();
				// Append example: 10 shown plus a page of 4 makes 14, which is not below 10, but
				// the page of 4 is, so noMoreForShow is called.
				if (tempCommunitys != null && tempCommunitys.size() > 0) {
					communitys.addAll(tempCommunitys);
					mAdapter.notifyDataSetChanged();
					if (communitys.size() < PER_PAGE_NUM) {
						mListView.hidePullLoad();
					} else if (tempCommunitys.size() < PER_PAGE_NUM) {
						mListView.noMoreForShow();
					}
					tempCommunitys = null;
				} else {
					if (tempCommunitys == null) {
						UIUtils.showToast(
								getBaseContext(),
								getString(R.string.error_network_unavailable),
								Toast.LENGTH_SHORT);
					}
				}
				break;
			default:
				break;
			}
		}

	}

}
