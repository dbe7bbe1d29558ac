/*
 * Lists the current user's posts or replies, chosen by two radio buttons, in a pull-to-refresh
 * list whose pages come five at a time from an AsyncTask and either replace or extend the shared
 * communitys list. A refresh sends an empty cursor and a load-more sends the last shown topic ID,
 * and currentFlag decides which pull indicator clearListView ends. Tapping a row opens the detail
 * screen and copies back its like and reply counts. Tapping a voice icon plays a cached file or
 * downloads it first, then hands the path to a bound audio service. The service is bound in
 * onStart and unbound in onStop, and playback calls do nothing until the connection arrives.
 */
package com.teldaza.hellohsk.activity.community;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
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

/**
 * 社区
 */
@SuppressLint({ "SimpleDateFormat", "NewApi" })
public class MyCommunityActivity extends BaseActionbarActivity {

	/**
	 * 列表刷新或读取更多显示条数
	 */
	private final static int PER_PAGE_NUM = 5;
	/**
	 * 当前列表操作 :0代表下拉刷新 ，1代表上拉加载更多
	 */
	private int currentFlag = 0;
	private XListView mListView; // 我的发帖列表
	private CommunityAdapter mAdapter; //适配器
	/**显示列表的内容*/
	private List<Community> communitys;

	private RadioButton mLeftBtn;//我的发帖
	private RadioButton mRightBtn;//我的回复
	// Read by doInBackground when it builds the request, and by the delayed runnable in
	// changeRadioBtn to tell whether a newer switch has happened.
	private String TYPE = "1";//1:我的发帖，2：我的回复
	// Only the latest fetch is kept: each place that starts one cancels a running task before
	// replacing this reference.
	private GetMyCommunityListTask getCommunityListTask;
	
	//音频下载---------------------------------------------------------------------------------
	/**点击列表项的位置*/
	private int clickIndex = -1;
	private ImageView voiceImg;
	private final FinalHttp fh = new FinalHttp();
	// 播放引擎------------------------------------------------------------------------------		
	private boolean mBound = false;
	// True when bindService accepted the request, which is what onStop checks before unbinding;
	// mBound turns true only once onServiceConnected runs.
	private boolean mBinding = false;
	private AudioPlayerService audioPlayerService;
	// Starts at -1, then becomes 0 after play, 1 after pause and 3 after release; only
	// getPlayeStatus reads it.
	private int playerState = -1;
	private HttpHandler handler;

	protected ServiceConnection conn = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			AudioPlayerService.AudioPlayerBinder binder = (AudioPlayerService.AudioPlayerBinder) service;
			audioPlayerService = binder.getService();
			mBound = true;
		}
	};

	// Registered in initListener and removed in onDestroy; a play-complete broadcast whose flag is
	// true or missing resets the voice row as if the user had stopped it.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE", true);
				if (result) {
					stopVoiceDownload();
				}
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.my_post);
		setContentView(R.layout.activity_my_community);
		this.initView();
		this.initListener();
		this.loadFirstCommunity();
	}

	private void initView() {
		mListView = (XListView) this.findViewById(R.id.community_lv);
		mLeftBtn = (RadioButton) this.findViewById(R.id.load_mycommunity);
		mRightBtn = (RadioButton) this.findViewById(R.id.load_myreply);
		communitys = new ArrayList<Community>();
		mAdapter = new CommunityAdapter(this, communitys, mListView);
		mAdapter.setCommunityVoicePlayItemClick(new CommunityVoicePlayItemClick() {		
			@Override
			public void onItemClick(ImageView v, String url, int position,boolean isStop) {
				// A start request first stops any earlier clip, then shows loading on the tapped
				// icon and marks its row before fetching; the post's topic ID names the cached
				// file.
				if(!isStop){
					stopVoiceDownload();
					voiceImg = v;
					mAdapter.startLoadingAnim(voiceImg);
					mAdapter.setCurrentItem(position);
					downloadVoice(url,communitys.get(position).getTopicID());				
				} else{
					stopVoiceDownload();						
				}
			}
		});
		mListView.setAdapter(mAdapter);
	}
	// Halts any running download, pauses playback and clears the row highlight; it runs on every
	// tab switch, stop tap, failure, completion and onStop, so handler may already be finished or
	// null here.
	private void stopVoiceDownload(){
		if(handler!=null){
			handler.stop();
		}	
		pausePlayer();
		mAdapter.stopAnim(voiceImg);
		mAdapter.setCurrentItem(-1);
	}
	private void downloadVoice(String url,String fileName){
		// A cached file plays at once; otherwise the clip downloads to a sibling path and is
		// renamed into place only after the download ends, so localFile exists only for finished
		// clips.
		final File localFile = FileUtils.setCommunityPlayAddress(fileName);
		if(localFile.exists()){			
			play(localFile.getAbsolutePath());
		} else{
			// 如果文件不存在
			final String localAddress = localFile.getAbsolutePath().replace("mp3", "hs");
			
			// The true argument asks for a resumed download into any existing partial file, and
			// handler is kept so stopVoiceDownload can stop it.
			handler = fh.download(url,localAddress, true,
					new AjaxCallBack<File>() {
						@Override
						public void onSuccess(File file) {
							super.onSuccess(file);
							String playAddress = FileUtils.fileRename(file,localFile);						
							play(playAddress);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (errorNo == 416) { // 如果是文件的长度已经和服务器长度相等			
								// The partial file is taken as complete, renamed to the cache name
								// and played.
								play(FileUtils.fileRename(new File(localAddress), localFile));
							} else {
								// Any other failure resets the icon and the row before the toast
								// is shown.
								stopVoiceDownload();
								UIUtils.showToast(getBaseContext(),getString(R.string.error_network_unavailable),Toast.LENGTH_SHORT);
							}
						}
					});
		}
	}
	private void initListener() {
		mListView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is not a post, so rows are shifted by one: position 3 opens
				// communitys index 2, and onActivityResult later updates that same index.
				if(position!=0){
					clickIndex = position-1;
					startActivityForResult(new Intent(getBaseContext(),
							CommunityDetailActivity.class).putExtra(
							"communityId",
							communitys
									.get(position - 1)
									.getTopicID()),0);
				}
			}

		});
		// 刷新
		mListView.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				// A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only this
				// new request can change the list.
				if (getCommunityListTask != null
						&& getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
					getCommunityListTask.cancel(true);
				}
				mListView.startPullLoad();
				// currentFlag must be set before the task is built, because the constructor reads
				// it to choose an empty cursor.
				currentFlag = 0;
				getCommunityListTask = new GetMyCommunityListTask(0);
				getCommunityListTask.execute();
			}
		});
		// 加载更多
		mListView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				if (getCommunityListTask != null
						&& getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
					getCommunityListTask.cancel(true);
				}
				// Set before construction so the constructor sends the last topic ID as the cursor
				// instead of an empty one.
				currentFlag = 1;
				getCommunityListTask = new GetMyCommunityListTask(1);
				getCommunityListTask.execute();
			}
		});
		mLeftBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					stopVoiceDownload();
					mRightBtn.setChecked(false);
					changeRadioBtn("1");
				}
			}
		});
		mRightBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					stopVoiceDownload();
					mLeftBtn.setChecked(false);
					changeRadioBtn("2");
				}
			}
		});
		LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(
				mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Relies on clickIndex from the last row tap; a cancelled or failed detail screen leaves
		// the row untouched.
		if(resultCode==RESULT_OK){
			String likeCount = data.getStringExtra("likeCount");
			String replyCount = data.getStringExtra("replyCount");
			Community community = communitys.get(clickIndex);
			community.setLiked(likeCount);
			community.setReplied(replyCount);
			mAdapter.notifyDataSetChanged();
		}
	}
	// Cancels any fetch, ends the pull indicator, stores the new type and empties the list at
	// once, then after 400 ms asks the list to update only if TYPE still ends with the requested
	// type. Toggling to 1 and then to 2 within that delay lets only the second runnable call
	// update.
	private void changeRadioBtn(final String type){
		if (getCommunityListTask != null
				&& getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
			getCommunityListTask.cancel(true);
		}
		clearListView();
		mListView.hidePullLoad();		
		TYPE = type;
		new Handler().postDelayed(new Runnable(){    
		    public void run() {    
		        if(TYPE.endsWith(type)) {
		        	mListView.update(0);
				}
		    }    
		}, 400);
		communitys.clear();
		mAdapter.notifyDataSetChanged();
	}
	/**
	 * 加载第一页
	 */
	private void loadFirstCommunity() {
		mListView.update(0);
	}

	// flag chooses between replacing (0) and appending (1) in onPostExecute, while the cursor mid
	// is fixed when the task is constructed.
	private class GetMyCommunityListTask extends
			AsyncTask<Void, Void, Boolean> {
		private int flag = 0;
		private Call call;
		private CommunityBean communityBean;
		private List<Community> tempCommunitys;
		private String mid = "";

		/**
		 * 0：下拉刷新 1：上拉加载
		 * 
		 * @param flag
		 */
		public GetMyCommunityListTask(int flag) {
			this.flag = flag;
			// the last shown post, read here on the main thread that changes the list
			if (currentFlag == 0) {
				mid = "";
			} else {
				if (communitys != null
						&& communitys.size() > 0) {
					mid = communitys.get(communitys.size() - 1)
							.getTopicID();
				}
	
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The checks between steps let a cancel skip the remaining network work, and
			// onCancelled also cancels the OkHttp call if one was made.
			if (isCancelled()) {
				return false;
			}
			CommunityService mService = new CommunityService();
			String productId = MyApplication.getInstance().getProductId();
			String uid = Utils.getUid(getBaseContext());
			if (isCancelled()) {
				return false;
			}
			call = mService.getCommunityList(uid, MyApplication.getInstance()
					.getLanguage(), productId, mid, String
					.valueOf(PER_PAGE_NUM), TYPE, null, null);
			if (isCancelled()) {
				return false;
			}
			// A null bean is treated in onPostExecute as a network failure.
			communityBean = HttpUtils.getResult(
					CommunityBean.class, call);
			if (isCancelled()) {
				return false;
			}
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (call != null) {
				call.cancel();
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (!result || isCancelled()) {
				return;
			}
			if (communityBean != null) {
				switch (flag) {
				// A refresh replaces the list only when records came back; an empty page leaves
				// the old rows on screen.
				case 0:
					clearListView();
					if (communityBean.isSuccess()) {
						tempCommunitys = communityBean.getRecords();
						if (tempCommunitys != null
								&& tempCommunitys.size() > 0) {
							if (isCancelled()) {
								return;
							}
							communitys.clear();
							communitys.addAll(tempCommunitys);
							mAdapter.notifyDataSetChanged();
							mListView.showPullLoad();
							// With PER_PAGE_NUM at 5, a refresh that returns 3 rows leaves 3 in
							// total, so load-more is hidden; a load-more that adds 2 to 5 rows
							// gives 7, and the short page marks the end with noMoreForShow.
							if (communitys.size() < PER_PAGE_NUM) {
								mListView.hidePullLoad();
							} else if (tempCommunitys.size() < PER_PAGE_NUM) {
								mListView.noMoreForShow();
							}
						} 
						tempCommunitys = null;
					} else {
						UIUtils.showToast(MyCommunityActivity.this,
								communityBean.getMessage(), Toast.LENGTH_SHORT);
					}
					break;
				case 1:
					clearListView();
					if (communityBean.isSuccess()) {
						tempCommunitys = communityBean.getRecords();
						if (tempCommunitys != null
								&& tempCommunitys.size() > 0) {
							// Appends after the rows whose last topic ID was sent as the cursor.
							communitys.addAll(tempCommunitys);
							mAdapter.notifyDataSetChanged();
							mListView.showPullLoad();
							if (communitys.size() < PER_PAGE_NUM) {
								mListView.hidePullLoad();
							} else if (tempCommunitys.size() < PER_PAGE_NUM) {
								mListView.noMoreForShow();
							}
						} 
						tempCommunitys = null;
					} else {
						UIUtils.showToast(MyCommunityActivity.this,
								communityBean.getMessage(), Toast.LENGTH_SHORT);
					}
					break;
				}
			} else {
				clearListView();
				UIUtils.showToast(MyCommunityActivity.this, getString(
						R.string.error_network_unavailable), Toast.LENGTH_SHORT);
			}

		}
	}

	// Ends whichever indicator the last started action showed, chosen by currentFlag rather than
	// the task's own flag; a refresh ends with the current time formatted as month-day
	// hour:minute:second.
	private void clearListView() {
		if (currentFlag == 0) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
			mListView.stopRefresh(dateFormat.format(new Date()));
		} else {
			mListView.stopLoadMore();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a late result from reaching onPostExecute after the screen is
		// gone.
		if (getCommunityListTask != null) {
			getCommunityListTask.cancel(true);
		}
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getBaseContext())
			.unregisterReceiver(mReceiver);			
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		initPlay();
	}

	private void initPlay(){
		// 绑定到后台音频服务
		Intent intent = new Intent(getBaseContext(),
				AudioPlayerService.class);
		// BIND_AUTO_CREATE starts the service if needed; audioPlayerService is set later, inside
		// conn.
		mBinding = bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}
	@Override
	public void onStop() {
		super.onStop();
		stopVoiceDownload();
		// Unbinds only when a bind was requested, and mBound is cleared here because
		// onServiceDisconnected is not called for a normal unbind.
		if (mBinding) {
			unbindService(conn);
			mBinding = false;
		}
		mBound = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses only while connected, and records the pause as state 1.
		if (mBound) {
			audioPlayerService.pauseMediaPlayer();
			playerState = 1;
		}
	}

	public void playAudio(String fileName) {
		// Both playAudio overloads drop the request before the service connects, leaving
		// playerState unchanged.
		if (mBound) {
			audioPlayerService.playAudio(fileName);
			playerState = 0;
		}
	}

	public void playAudio(String address, Long duration) {
		if (mBound) {
			audioPlayerService.playAudio(address, duration);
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
	
	// Switches the icon recorded by the last start tap from loading to playing, then plays the
	// path.
	private void play(String addr) {
		mAdapter.startPlayAnim(voiceImg);
		playAudio(addr);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action-bar up arrow closes this screen.
		if(item.getItemId()== android.R.id.home){
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
