/*
 * Shows the community feed: a pull-to-refresh list of posts under a grid of categories, where each
 * post's voice clip can be downloaded and played. On first creation, a background thread reads
 * cached posts and categories from CommunityDbHelper and hands them to mHandler, which fills both
 * adapters. Pull-down and load-more each start a GetCommunityListTask. A refresh also starts
 * GetCommunityCategoryTask, and each task writes fresh data to the database before its
 * onPostExecute updates the adapters. Playback goes through AudioPlayerService, which is bound in
 * onStart and unbound in onStop, so play and pause calls do nothing while mBound is false.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.community.CommunityCategoryListActivity;
import com.teldaza.hellohsk.activity.community.CommunityDetailActivity;
import com.teldaza.hellohsk.activity.community.CommunitySearchListActivity;
import com.teldaza.hellohsk.activity.community.MyCommunityActivity;
import com.teldaza.hellohsk.activity.community.SendCommunityActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.adapter.CommunityAdapter;
import com.teldaza.hellohsk.adapter.CommunityCategoryAdapter;
import com.teldaza.hellohsk.custom.xlistview.IXListViewLoadMore;
import com.teldaza.hellohsk.custom.xlistview.IXListViewRefreshListener;
import com.teldaza.hellohsk.custom.xlistview.XListView;
import com.teldaza.hellohsk.db.CommunityDbHelper;
import com.teldaza.hellohsk.interfaces.CommunityVoicePlayItemClick;
import com.teldaza.hellohsk.interfaces.OnItemClickListener;
import com.teldaza.hellohsk.pojo.Community;
import com.teldaza.hellohsk.pojo.CommunityBean;
import com.teldaza.hellohsk.pojo.CommunityCategory;
import com.teldaza.hellohsk.pojo.CommunityCategoryBean;
import com.teldaza.hellohsk.service.AudioPlayerService;
import com.teldaza.hellohsk.service.CommunityService;
import com.teldaza.hellohsk.utils.FileUtils;
import com.teldaza.hellohsk.utils.HttpUtils;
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

@SuppressLint({ "SimpleDateFormat", "HandlerLeak", "NewApi" })
public class CommunityFragment extends Fragment implements View.OnClickListener {

	private View view;
	private XListView mListView;
	private Button mLeftBtn;
	private Button mRightBtn;
	// Set only after a pull-down refresh returns at least one post; while it is false,
	// onActivityCreated resets the list indicators when the fragment returns.
	private boolean isFirstRefresh = false;
	// Set when the cached data reaches mHandler, so onActivityCreated does not add the head view
	// or read the database a second time.
	private boolean isGetLocal = false;
	private CommunityAdapter mAdapter;
	// Backing list shared with mAdapter; it is cleared and refilled in place rather than replaced,
	// so the adapter keeps seeing the same list.
	private List<Community> communitys;
	// Holds posts read from the database by getLocalCommunity's thread until mHandler copies them;
	// GetCommunityListTask has its own field with this name that hides this one.
	private List<Community> tempCommunitys;
	private GridView mCategoryGv;
	private List<CommunityCategory> communityCategories;
	private CommunityCategoryAdapter mCategoryAdapter;
	private GetCommunityCategoryTask getCommunityCategoryTask;
	private GetCommunityListTask getCommunityListTask;// 获取广场列表接口
	// Image of the row whose clip is loading or playing; stopVoiceDownload stops its animation.
	private ImageView voiceImg;
	// 0 when the latest list request was a pull-down refresh and 1 when it was load-more; it
	// selects which indicator clearListView stops and whether GetCommunityListTask sends a mid.
	private int currentFlag = 0;
	// Index into communitys of the post opened in CommunityDetailActivity, read again when that
	// screen returns its result.
	private int clickIndex = -1;
	private static final String TYPE = "0";
	// Page size sent with each list request, and also the threshold for hiding or ending the
	// load-more footer.
	private static final int PER_PAGE_NUM = 10;
	private final FinalHttp fh = new FinalHttp();
	// Current FinalHttp download, kept so that a new click or a stop can halt it.
	private HttpHandler handler;// 下载handler

	// 播放service变量
	private AudioPlayerService audioPlayerService;// 播放service
	private boolean mBound = false;// 是否已绑定播放service
	// Result of bindService; onStop unbinds only when this is true, while mBound becomes true only
	// once onServiceConnected runs.
	private boolean mBinding = false;
	// -1 before any call, 0 after play, 1 after pause, 3 after release.
	private int playerState = -1;// 播放器状态

	// Runs on the main thread and handles what 0 from getLocalCommunity. The message carries the
	// cached categories, while the cached posts come from the tempCommunitys field set by the same
	// thread. An empty cache leaves the current lists untouched, but mListView.update(0) runs
	// either way.
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				isGetLocal = true;
				@SuppressWarnings("unchecked")
				List<CommunityCategory> tempCommunityCategories = (List<CommunityCategory>) msg.obj;

				if (tempCommunityCategories != null
						&& tempCommunityCategories.size() > 0) {
					communityCategories.clear();
					communityCategories.addAll(tempCommunityCategories);
					mCategoryAdapter.notifyDataSetChanged();
				}

				if (tempCommunitys != null && tempCommunitys.size() > 0) {
					communitys.clear();
					communitys.addAll(tempCommunitys);
					mAdapter.notifyDataSetChanged();
					showListViewStatus(tempCommunitys);
				}

				mListView.update(0);

				break;

			default:
				break;
			}
		}
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra defaults to true, so a completion broadcast that lacks it still stops
			// playback and clears the playing row.
			if(intent.getAction().equals("ACTION_PLAY_COMPLETE"))
			{
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE", true);
				if(result)
				{
					stopVoiceDownload();
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across onCreateView calls so the list and its data survive. A
		// reused view still attached to its old parent is detached first, because Android lets a
		// view have only one parent.
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_community, container,
					false);
			initView(view);
			initListener();
		} else {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
		}
		return view;
	}

	private void initView(View view) {
		// center title
		TextView title = (TextView) view.findViewById(R.id.topbar_center_txt);
		title.setText(R.string.community);
		mListView = (XListView) view.findViewById(R.id.community_lv);
		mLeftBtn = (Button) view.findViewById(R.id.topbar_left_btn);
		mRightBtn = (Button) view.findViewById(R.id.topbar_right_btn);
		communitys = new ArrayList<Community>();
		mAdapter = new CommunityAdapter(getActivity(), communitys,mListView);
		// A click on a row's voice button either just stops the current clip (isStop true) or
		// stops it and then starts the clicked one. The post's topic ID is used as the local file
		// name.
		mAdapter.setCommunityVoicePlayItemClick(new CommunityVoicePlayItemClick() {

			@Override
			public void onItemClick(ImageView playView, String url,
					int position, boolean isStop) {
				if (!isStop) {
					stopVoiceDownload();
					voiceImg = playView;
					mAdapter.startLoadingAnim(voiceImg);
					mAdapter.setCurrentItem(position);
					downloadVoice(url, communitys.get(position).getTopicID());
				} else {
					stopVoiceDownload();
				}
			}
		});
		mListView.setAdapter(mAdapter);
	}
	
	// Halts any running download, pauses the player and clears the playing row in the adapter. The
	// receiver, both click paths, the download failure branch and onStop all go through here.
	private void stopVoiceDownload()
	{
		if (handler != null) {
			handler.stop();
		}
		pausePlayer();// 停止播放
		mAdapter.stopAnim(voiceImg);
		mAdapter.setCurrentItem(-1);
	}

	// A file already present at the local path is played at once. Otherwise the clip downloads to
	// the same path with "mp3" replaced by "hs", and it is renamed to the local name only on
	// success, so an unfinished download never sits under the name checked by exists().
	private void downloadVoice(final String url, final String fileName) {
		final File localFile = FileUtils.setCommunityPlayAddress(fileName);// 获取下载文件名
		if (localFile.exists()) {
			play(localFile.getAbsolutePath());
		} else {
			String localAddress = localFile.getAbsolutePath().replace("mp3",
					"hs");
			handler = fh.download(url, localAddress, true,
					new AjaxCallBack<File>() {
						@Override
						public void onSuccess(File file) {
							super.onSuccess(file);
							String playAddress = FileUtils.fileRename(file,
									localFile);
							play(playAddress);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							Log.e("strMsg", "" + strMsg);
							super.onFailure(t, errorNo, strMsg);
							// A 416 (range not satisfiable) response is treated as a finished
							// download: the partial file is renamed and played instead of showing
							// an error.
							if (errorNo == 416) {
								play(FileUtils.fileRename(new File(localAddress), localFile));
							} else {
								stopVoiceDownload();
								UIUtils.showToast(getActivity(),
										getString(R.string.error_network_unavailable),
										Toast.LENGTH_SHORT);
							}
						}
					});
		}
	}

	// The head view holds the search bar and the category grid and is added as a list header.
	// Tapping a category resets its quantity to 0 and redraws the grid before opening
	// CommunityCategoryListActivity.
	private void initAddHeadView() {
		View headView = LayoutInflater.from(getActivity()).inflate(
				R.layout.layout_community_headview, null);
		mCategoryGv = (GridView) headView.findViewById(R.id.head_gv);
		headView.findViewById(R.id.search_lin).setOnClickListener(this);
		communityCategories = new ArrayList<CommunityCategory>();
		mCategoryAdapter = new CommunityCategoryAdapter(getActivity(),
				communityCategories);
		mCategoryAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(int position, int flag) {
				CommunityCategory cc = communityCategories.get(position);
				cc.setQuantity(0);
				mCategoryAdapter.notifyDataSetChanged();
				startActivity(new Intent(getActivity(),
						CommunityCategoryListActivity.class).putExtra(
						"communityCategory", cc));
			}
		});
		mCategoryGv.setAdapter(mCategoryAdapter);
		mListView.addHeaderView(headView);
	}


	private void initListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 and 1 are header rows, so position 2 maps to communitys index 0; for
				// example, a tap on position 5 opens communitys.get(3).
				if (position > 1) {
					clickIndex = position - 2;
					startActivityForResult(
							new Intent(getActivity(),
									CommunityDetailActivity.class).putExtra(
									"communityId", communitys
											.get(position - 2).getTopicID()), 0);
				}
			}
		});

		mListView.setPullRefreshEnable(new IXListViewRefreshListener() {

			@Override
			public void onRefresh() {
				// A refresh replaces any running task, which may be a load-more, so the load-more
				// footer is stopped before cancelling that task.
				if (getCommunityListTask != null
						&& getCommunityListTask.getStatus() == Status.RUNNING) {
					clearListBottom();
					getCommunityListTask.cancel(true);
				}
				mListView.startPullLoad();
				currentFlag = 0;
				getCommunityListTask = new GetCommunityListTask(0);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					getCommunityListTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				} else {
					getCommunityListTask.execute((Void[]) null);
				}
				// Categories are fetched again on every pull-down refresh.
				getCommunityCategory();
			}
		});
		mListView.setPullLoadEnable(new IXListViewLoadMore() {

			@Override
			public void onLoadMore() {
				// A load-more cancels a running refresh, so the refresh header is stopped and
				// stamped with the current time.
				if (getCommunityListTask != null
						&& getCommunityListTask.getStatus() == Status.RUNNING) {
					clearListTop();
					getCommunityListTask.cancel(true);
				}
				currentFlag = 1;
				getCommunityListTask = new GetCommunityListTask(1);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					getCommunityListTask.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
				} else {
					getCommunityListTask.execute((Void[]) null);
				}
			}
		});
		mLeftBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		// Registered once when the view is built, and unregistered in onDestroy.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK copies the new like and reply counts from the detail screen into the post
		// at clickIndex.
		if (resultCode == Activity.RESULT_OK) {
			String likeCount = data.getStringExtra("likeCount");
			String replyCount = data.getStringExtra("replyCount");
			Community cy = communitys.get(clickIndex);
			cy.setLiked(likeCount);
			cy.setReplied(replyCount);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On first activity creation the head view is added and the cache is read. This runs after
		// onCreateView, so mListView already exists. If the cache is loaded but no refresh has
		// brought data yet, the pending indicator is stopped and update(0) is posted after a
		// delay.
		if (!isGetLocal) {
			initAddHeadView();
			getLocalCommunity();
		} else if (!isFirstRefresh) {
			// After a load-more, the running task is cancelled and update(0) waits 400 ms; after a
			// refresh, the reset happens only if no task is running, and uses a 300 ms delay.
			if (currentFlag == 1) {
				if (getCommunityListTask != null
						&& getCommunityListTask.getStatus() == Status.RUNNING) {
					getCommunityListTask.cancel(true);
				}
				clearListView();
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mListView.update(0);
					}
				}, 400);
			} else {
				if (getCommunityListTask == null
						|| (getCommunityListTask != null && getCommunityListTask
								.getStatus() != Status.RUNNING)) {
					clearListView();
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							mListView.update(0);
						}
					}, 300);
				}
			}
		}
	}

	// Stops the pull-down header and stamps it with the current time, formatted as month-day
	// hour:minute:second.
	private void clearListTop() {
		SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
		Date date = new Date();
		mListView.stopRefresh(dateFormat.format(date));
	}

	private void clearListBottom() {
		mListView.stopLoadMore();
	}

	private void clearListView() {
		// Leaves the list alone when the fragment is not attached to an activity.
		if (!isAdded()) {
			return;
		} else {
			if (currentFlag == 0) {
				SimpleDateFormat dateFormat = new SimpleDateFormat(
						"MM-dd HH:mm:ss");
				Date date = new Date();
				mListView.stopRefresh(dateFormat.format(date));
			} else {
				mListView.stopLoadMore();
			}
		}
	}

	// Reads both tables off the main thread, then passes the result to mHandler so that the
	// adapters are changed only on the main thread.
	private void getLocalCommunity() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				CommunityDbHelper mDbHelper = new CommunityDbHelper(
						getActivity());
				tempCommunitys = mDbHelper.getCommunitys();
				List<CommunityCategory> communityCategories = mDbHelper
						.getCommunityCategory();
				Message msg = new Message();
				msg.obj = communityCategories;
				msg.what = 0;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	// Hides the footer when the whole list is shorter than one page, and marks the end when the
	// latest batch is short. For example, 7 posts hides the footer, while 20 posts with a last
	// batch of 4 shows no more.
	private void showListViewStatus(List<Community> tempCommunitys) {
		if (communitys.size() < PER_PAGE_NUM) {
			mListView.hidePullLoad();
		} else if (tempCommunitys.size() < PER_PAGE_NUM) {
			mListView.noMoreForShow();
		}
	}

	// Cancels a running category task before starting a new one, so only the latest result updates
	// the grid.
	private void getCommunityCategory() {
		if (getCommunityCategoryTask != null
				&& getCommunityCategoryTask.getStatus() == Status.RUNNING) {
			getCommunityCategoryTask.cancel(true);
		}
		getCommunityCategoryTask = new GetCommunityCategoryTask();
		// From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool lets
		// this task run alongside a list task.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getCommunityCategoryTask.executeOnExecutor(
					AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
		} else {
			getCommunityCategoryTask.execute((Void[]) null);
		}
	}

	@Override
	public void onDestroy() {
		// A cancelled task does not run onPostExecute, so no result reaches the list after
		// destruction.
		if (getCommunityListTask != null) {
			getCommunityListTask.cancel(true);
		}
		if(mReceiver != null)
		{
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_left_btn:
			startActivity(new Intent(getActivity(), MyCommunityActivity.class));
			break;
		case R.id.topbar_right_btn:
			startActivity(new Intent(getActivity(), SendCommunityActivity.class));
			break;
		case R.id.search_lin:
			startActivity(new Intent(getActivity(),
					CommunitySearchListActivity.class));
			break;
		default:
			break;
		}
	}

	/************************************* 播放方法 ***************************************/
	@Override
	public void onStart() {
		super.onStart();
		initPlay();
	}

	// BIND_AUTO_CREATE starts the service if needed. audioPlayerService is set only in
	// onServiceConnected, so playAudio does nothing until that callback arrives.
	private void initPlay() {
		Intent intent = new Intent(getActivity(), AudioPlayerService.class);
		mBinding = getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		// Leaving the screen stops any clip and download, then unbinds. mBound is cleared here
		// because unbindService does not trigger onServiceDisconnected.
		super.onStop();
		stopVoiceDownload();
		if (mBinding) {
			getActivity().unbindService(conn);
			mBinding = false;
		}
		mBound = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses only when bound, and records the paused state.
		if (mBound) {
			audioPlayerService.pauseMediaPlayer();
			playerState = 1;
		}
	}

	// Casts the binder to AudioPlayerBinder to reach the service instance.
	protected ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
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

	// Switches the row from the loading animation to the playing animation, then starts playback;
	// the animation changes even when the service is not bound.
	private void play(String addr) {
		mAdapter.startPlayAnim(voiceImg);
		playAudio(addr);
	}

	/************************************* 内部类 ***************************************/
	private class GetCommunityCategoryTask extends
			AsyncTask<Void, Void, Boolean> {

		/**
		 * Categories returned by the server, read again by onPostExecute on the main thread.
		 */
		private List<CommunityCategory> tempCommunityCategorys;
		private Call call;

		/**
		 * Checks isCancelled between steps, so a cancelled task skips the remaining network and
		 * database work. A non-empty result replaces the saved categories. An empty or missing
		 * result leaves the database and grid as they were, but still returns true.
		 */
		@Override
		protected Boolean doInBackground(Void... events) {
			CommunityService mService = new CommunityService();
			String productId = MyApplication.getInstance().getProductId();
			String uid = Utils.getUid(getActivity());
			if (isCancelled()) {
				return false;
			}
			call = mService.getCommunityCategory(uid, MyApplication
					.getInstance().getLanguage(), productId);
			if (isCancelled()) {
				return false;
			}
			CommunityCategoryBean communityCategoryBean = HttpUtils.getResult(
					CommunityCategoryBean.class, call);
			if (isCancelled()) {
				return false;
			}
			if (communityCategoryBean != null) {
				tempCommunityCategorys = communityCategoryBean.getRecords();
				if (tempCommunityCategorys != null
						&& tempCommunityCategorys.size() > 0) {
					CommunityDbHelper mDbHelper = new CommunityDbHelper(
							getActivity());
					mDbHelper.clearCommunityCategoryList();
					mDbHelper.saveCommunityCategoryList(tempCommunityCategorys);
				}
			}
			return true;
		}

		/**
		 * Cancels the OkHttp call if it was created.
		 */
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (call != null) {
				call.cancel();
			}
		}

		@Override
		protected void onPostExecute(Boolean events) {
			super.onPostExecute(events);
			if (events && !isCancelled()) {
				if (tempCommunityCategorys != null
						&& tempCommunityCategorys.size() > 0) {
					communityCategories.clear();
					communityCategories.addAll(tempCommunityCategorys);
					mCategoryAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private class GetCommunityListTask extends AsyncTask<Void, Void, Boolean> {
		private int flag = 0; // 0代表下拉刷新 ；1代表加载更多
		private Call call;
		private List<Community> tempCommunitys;

		public GetCommunityListTask(int flag) {
			this.flag = flag;
		}

		/**
		 * The mid comes from the outer currentFlag, not from this task's flag: it is empty for a
		 * refresh and otherwise the topic ID of the last loaded post. Only refresh results are
		 * saved to the database.
		 */
		@Override
		protected Boolean doInBackground(Void... events) {
			if (isCancelled() || getActivity() == null) {
				return false;
			}
			CommunityService mService = new CommunityService();
			String productId = MyApplication.getInstance().getProductId();
			String uid = Utils.getUid(getActivity());
			String mid = "";
			if (currentFlag == 0) {
				mid = "";
			} else {
				if(communitys != null && communitys.size() > 0)
				{
					mid = communitys.get(communitys.size() - 1).getTopicID();
				}				
			}
			if (isCancelled()) {
				return false;
			}
			call = mService.getCommunityList(uid, MyApplication.getInstance()
					.getLanguage(), productId, mid, String.valueOf(PER_PAGE_NUM), TYPE, null, null);
			if (isCancelled()) {
				return false;
			}
			CommunityBean communityBean = HttpUtils.getResult(
					CommunityBean.class, call);
			if (communityBean != null) {
				tempCommunitys = communityBean.getRecords();
			}
			if (flag == 0) {
				if (isCancelled()) {
					return false;
				}
				CommunityDbHelper mDbHelper = new CommunityDbHelper(
						getActivity());
				if (tempCommunitys != null && tempCommunitys.size() > 0) {
					mDbHelper.saveCommunityList(tempCommunitys);
				}
			}
			return isCancelled() ? false : true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (call != null) {
				call.cancel();
				call = null;
			}
		}

		/**
		 * A refresh replaces the list and a load-more appends to it, each stopping its own
		 * indicator first. A null record list shows a network error toast, while an empty list
		 * shows nothing. The footer rule matches showListViewStatus.
		 */
		@Override
		protected void onPostExecute(Boolean events) {
			super.onPostExecute(events);
			if (events && !isCancelled() && getActivity() != null) {
				switch (flag) {
				case 0:
					SimpleDateFormat dateFormat = new SimpleDateFormat(
							"MM-dd HH:mm:ss");
					Date date = new Date();
					mListView.stopRefresh(dateFormat.format(date));
					if (tempCommunitys != null && tempCommunitys.size() > 0) {
						communitys.clear();
						communitys.addAll(tempCommunitys);
						mAdapter.notifyDataSetChanged();
						if (communitys.size() < PER_PAGE_NUM) {
							mListView.hidePullLoad();
						} else if (tempCommunitys.size() < PER_PAGE_NUM) {
							mListView.noMoreForShow();
						}
						// Marks that live data has replaced the cached posts, so onActivityCreated
						// stops resetting the indicators.
						isFirstRefresh = true;
						tempCommunitys = null;
					} else {
						if (tempCommunitys == null) {
							UIUtils.showToast(getActivity(),
									getString(R.string.error_network_unavailable),
									Toast.LENGTH_SHORT);
						}
					}
					break;
				case 1:
					mListView.stopLoadMore();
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
							UIUtils.showToast(getActivity(),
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

}
