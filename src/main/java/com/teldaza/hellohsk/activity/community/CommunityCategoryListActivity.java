/*
 * Shows a paged list of posts for the board passed in the intent and plays each post's voice clip
 * through a bound AudioPlayerService. Pull-to-refresh runs a background task with flag 0 that
 * replaces the list. Load-more runs one with flag 1 that appends records after the last shown
 * topic ID, and the shared currentFlag field decides which cursor is sent. Tapping a voice icon
 * stops any running download and playback, then plays a cached file or downloads and renames one
 * first. The service is bound in onStart and unbound in onStop, and playback calls do nothing
 * while mBound is false.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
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
import com.teldaza.hellohsk.pojo.CommunityCategory;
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

/**
 * 社区主题列表
 *
 */
public class CommunityCategoryListActivity extends BaseActionbarActivity {

    private XListView mListView;
    /**
     * The single in-flight page load; each refresh or load-more cancels a running one before
     * replacing this reference.
     */
    private GetCommunityListTask getCommunityListTask;
    private CommunityAdapter mAdapter;
    private List<Community> communitys;
    /**
     * Read by doInBackground to pick the page cursor: 0 sends an empty mid (first page), any other
     * value sends the last loaded topic ID. Refresh sets 0, load-more sets 2.
     */
    private int currentFlag = 0;//分页辅助
    private CommunityCategory communityCategory;
    /**
     * Both constants are sent as strings to getCommunityList; the page-size checks in
     * onPostExecute use a literal 10 that matches PER_PAGE_NUM.
     */
    private static final String TYPE = "0";
    private static final int PER_PAGE_NUM = 10;
    /**
     * Index into communitys of the row opened in the detail screen, -1 until a row is tapped;
     * onActivityResult writes the returned counts into that row.
     */
    private int clickIndex = -1;
    /**
     * Handle of the current voice download, stopped by stopVoiceDownload; null until the first
     * download starts.
     */
    private HttpHandler handler;
    private final FinalHttp fh = new FinalHttp();
    /**
     * Play icon of the row that is loading or playing; both the start and the stop animation calls
     * target it.
     */
    private ImageView voiceImg ;


	//播放声音相关
    private boolean mBound = false;
    /**
     * True only when bindService succeeded, so onStop unbinds exactly once; mBound separately
     * tracks whether the service is actually connected.
     */
    private boolean mBinding = false;
    /**
     * Set to 0 after play, 1 after pause and 3 after release, and stays -1 before any of these;
     * exposed through getPlayeStatus.
     */
    private int playerState = -1;
    private AudioPlayerService audioPlayerService;


    /**
     * initView must run before initListener and loadFirst, because both use mListView and the
     * adapter it creates.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_communitycategory_list);
        initView();
        initListener();
        loadFirst();
    }

    /**
     * 初始化组件
     */
    private void initView() {
        // The intent must carry a parcelable "communityCategory"; without it the title call on the
        // next line throws a NullPointerException.
        communityCategory = getIntent().getParcelableExtra("communityCategory");
        getSupportActionBar().setTitle(communityCategory.getTitle());
        mListView = (XListView) findViewById(R.id.community_lv);
        communitys = new ArrayList<Community>();
        mAdapter = new CommunityAdapter(this, communitys,mListView);
        // With isStop false, the current download and playback stop, the tapped icon becomes
        // voiceImg, the loading animation starts and the row is marked current. The clip is then
        // fetched using the topic ID as the cache file name. With isStop true, playback only
        // stops.
        mAdapter.setCommunityVoicePlayItemClick(new CommunityVoicePlayItemClick() {
			
			@Override
			public void onItemClick(ImageView playView, String url,int position,boolean isStop) {
				if(!isStop){
					stopVoiceDownload();
					voiceImg = playView;
					mAdapter.startLoadingAnim(playView);
					mAdapter.setCurrentItem(position);
					downloadVoice(url ,communitys.get(position).getTopicID());
				}else{
					stopVoiceDownload();
				}
			}
		});
        mListView.setAdapter(mAdapter);
    }

    private void loadFirst() {
        //初始加载消息
        Handler handler = new Handler();
        // The first page is not requested directly here; the list's update(0) is called 400 ms
        // after creation.
        handler.postDelayed(new Runnable() {
            public void run() {
                mListView.update(0);
            }
        }, 400);
    }

    /**
     * 初始化事件 控件
     */
    private void initListener() {
        //条目点击事件
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one from communitys: position 0 is ignored and
                // position n maps to index n-1. For example, tapping position 3 opens the topic at
                // index 2.
                if(position!=0){
                	clickIndex = position -1;
                    startActivityForResult(new Intent(CommunityCategoryListActivity.this, CommunityDetailActivity.class).putExtra("communityId", communitys.get(position - 1).getTopicID()),0);
                }
            }
        });

        //设置下拉刷新与加载更多
        mListView.setPullRefreshEnable(new IXListViewRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh interrupting a load-more first closes the footer's loading state so it
                // doesn't stay spinning. It then resets currentFlag so the new task sends an empty
                // cursor.
                if (getCommunityListTask != null && getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
                    clearListBottom();
                    getCommunityListTask.cancel(true);
                }
                mListView.startPullLoad();
                currentFlag = 0;
                getCommunityListTask = new GetCommunityListTask(0);
                // On Honeycomb and later, execute() runs tasks serially, so the thread pool
                // executor is chosen to avoid queuing behind other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getCommunityListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    getCommunityListTask.execute();
                }
            }
        });
        mListView.setPullLoadEnable(new IXListViewLoadMore() {
            @Override
            public void onLoadMore() {
                // A load-more interrupting a refresh closes the header and stamps it with the
                // current time before cancelling.
                if (getCommunityListTask != null && getCommunityListTask.getStatus() == AsyncTask.Status.RUNNING) {
                    clearListTop();
                    getCommunityListTask.cancel(true);
                }
                currentFlag = 2;
                getCommunityListTask = new GetCommunityListTask(1);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    getCommunityListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    getCommunityListTask.execute();
                }
            }
        });
        
        // Registered here and unregistered in onDestroy; it stops playback when the service
        // reports a finished clip.
        LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(mReceiver,
                new IntentFilter("ACTION_PLAY_COMPLETE"));
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only RESULT_OK results are applied: the detail screen's "likeCount" and "replyCount"
    	// strings replace the values on the row at clickIndex.
    	if(resultCode == RESULT_OK){
    		String likeCount = data.getStringExtra("likeCount");
    		String replyCount = data.getStringExtra("replyCount");
    		Community community =  communitys.get(clickIndex);
    		community.setLiked(likeCount);
    		community.setReplied(replyCount);
    		mAdapter.notifyDataSetChanged();
    	}
    }

    /**
     * 下拉停止显示进度条并根据时间显示刷新时间
     */
    private void clearListTop() {
        // Produces the refresh label, for example "03-07 14:05:09".
        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
        Date date = new Date();
        mListView.stopRefresh(df.format(date));
    }

    /**
     * 上拉停止显示进度
     */
    private void clearListBottom() {
        mListView.stopLoadMore();
    }


    public void sendCommunity(){
        // The board ID is passed as a string under the extra key "borderID".
        startActivity(new Intent(getBaseContext(), SendCommunityActivity.class).putExtra("borderID",String.valueOf(communityCategory.getBoardID())));
    }


    /**
     * Loads one page; flag 0 replaces the list and flag 1 appends to it. doInBackground checks
     * isCancelled between each step so a replaced task stops early.
     */
    private class GetCommunityListTask extends AsyncTask<Void, Void, Boolean> {
        private int flag = 0;
        public GetCommunityListTask(int flag) {
            this.flag = flag;
        }
        private Call call;
        private List<Community> tempCommunitys;
        @Override
        protected Boolean doInBackground(Void... params) {
            if (isCancelled()) {//如果在执行前被取消了
                return false;
            }
            CommunityService mService = new CommunityService();
            String productId = MyApplication.getInstance().getProductId();
            String uid = Utils.getUid(getBaseContext());
            String mid = "";
            // Example: with 10 rows loaded, a load-more sends the topic ID of row index 9 as mid,
            // and the server returns the following page.
            if (currentFlag == 0) {
                mid = "";
            } else {
                if (communitys != null && communitys.size() > 0) {
                    mid = communitys.get(communitys.size() - 1).getTopicID();
                }
            }

            if (isCancelled()) {//如果在执行前被取消了
                return false;
            }
            call = mService.getCommunityList(uid, MyApplication.getInstance().getLanguage(), productId, mid, String.valueOf(PER_PAGE_NUM), TYPE, String.valueOf(communityCategory.getBoardID()), null);
            if (isCancelled()) {//如果在执行前被取消了
                return false;
            }
            // A null bean leaves tempCommunitys null, which onPostExecute reports as a network
            // error. A non-null bean also stores the post and reply limits in shared preferences.
            CommunityBean communityBean = HttpUtils.getResult(CommunityBean.class, call);
            if(communityBean != null){
	            tempCommunitys = communityBean.getRecords();
	            SharedPreferenceUtils.getInstance(MyApplication.getInstance()).setSharedKey("postlimit", communityBean.getPostLimit());
	            SharedPreferenceUtils.getInstance(MyApplication.getInstance()).setSharedKey("replyLimit", communityBean.getReplyLimit());
            }
            if (isCancelled()) {//如果在执行前被取消了
                return false;
            }
            // True is returned even when the request failed; onPostExecute tells failure apart by
            // tempCommunitys being null.
            return true;
        }
 
        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Cancels the OkHttp call that doInBackground stored, if the request was already
            // created.
            if(call!= null){
            	call.cancel();
            	call = null;
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result && !isCancelled()) {
                switch (flag) {
                    case 0:
                        SimpleDateFormat df = new SimpleDateFormat("MM-dd HH:mm:ss");
                        mListView.stopRefresh(df.format(new Date()));
                        // A null page shows the network toast. An empty but non-null page leaves
                        // the existing rows untouched without a message.
                        if (tempCommunitys != null && tempCommunitys.size()>0) {
                            communitys.clear();
                            communitys.addAll(tempCommunitys);
                            mAdapter.notifyDataSetChanged();
                            // If the list holds fewer than 10 rows, the footer is hidden. If it
                            // holds 10 or more but this page brought fewer than 10, the list shows
                            // "no more". For example, a refresh of 7 rows hides the footer, and a
                            // load-more adding 4 to 10 rows shows no more.
                            if(communitys.size()<10){
                                mListView.hidePullLoad();
                            }else{
                                if(tempCommunitys.size()<10){
                                    mListView.noMoreForShow();
                                }
                            }
                            tempCommunitys = null;
                        } else {
                        	if(tempCommunitys == null)
                        	UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable),Toast.LENGTH_SHORT);
                        }
                        break;
                    case 1:
                        mListView.stopLoadMore();
                        if (tempCommunitys != null && tempCommunitys.size()>0) {
                            // Load-more appends rather than clears, then applies the same footer
                            // rules as a refresh.
                            communitys.addAll(tempCommunitys);
                            mAdapter.notifyDataSetChanged();
                            if(communitys.size()<10){
                                mListView.hidePullLoad();
                            }else{
                                if(tempCommunitys.size()<10){
                                    mListView.noMoreForShow();
                                }
                            }
                            tempCommunitys = null;
                        } else {
                        	if(tempCommunitys == null)
                        	UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable),Toast.LENGTH_SHORT);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling here stops a pending task from touching the list after the activity is gone.
        if (getCommunityListTask != null) {
            getCommunityListTask.cancel(true);
        }
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getBaseContext()).unregisterReceiver(mReceiver);
        }
        super.onDestroy();
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
                // The extra defaults to true, so a broadcast without it also stops playback.
                boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE", true);
                if (result) {
                	stopVoiceDownload();
                }
            }
        }
    };
    /**
     * Used both on completion and before every new play: it stops the download, pauses the player,
     * stops the animation on voiceImg and clears the highlighted row.
     */
    private void stopVoiceDownload(){
    	if(handler!=null)
    	handler.stop();
    	pausePlayer();
    	mAdapter.stopAnim(voiceImg);
    	mAdapter.setCurrentItem(-1);
    }
    private void downloadVoice(String url, String fileName) {

        final File localFile = FileUtils.setCommunityPlayAddress(fileName);
        // A clip already saved under the topic-ID name plays without any download.
        if (localFile.exists()) {
            play(localFile.getAbsolutePath());
        } else {
            Log.e("url",""+url);
            // The download goes to a name with every "mp3" in the path replaced by "hs", so an
            // unfinished file never passes the exists() check above. It is renamed to the cache
            // name only after success.
            String localAddress = localFile.getAbsolutePath().replace("mp3", "hs");
            handler = fh.download(url, localAddress, true, new AjaxCallBack<File>() {
                @Override
                public void onSuccess(File file) {
                    super.onSuccess(file);
                    String playAddress = FileUtils.fileRename(file, localFile);
                    play(playAddress);
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                	Log.e("strMsg",""+strMsg);
                    super.onFailure(t, errorNo, strMsg);
                    // HTTP 416 means the server rejected the requested range; the code then takes
                    // the temporary file as complete and renames and plays it.
                    if(errorNo == 416){
                    	play(FileUtils.fileRename(new File(localAddress), localFile));
                    }else{
                    	stopVoiceDownload();
                        UIUtils.showToast(getBaseContext(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
    }
    //播放声音
    @Override
    public void onStart() {
        super.onStart();
        // Binding happens on every start, because onStop unbinds each time.
        initPlay();
    }

    /**
     * on activity start
     */
    private void initPlay() {
        Intent intent = new Intent(getBaseContext(), AudioPlayerService.class);
        mBinding = bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * after onPause
     */
    @Override
    public void onStop() {
        super.onStop();
        // Playback is stopped before unbinding because pausePlayer only reaches the service while
        // mBound is still true.
        stopVoiceDownload();
        if (mBinding) {
            unbindService(conn);
            mBinding = false;
        }
        // unbindService does not trigger onServiceDisconnected, so the flag is cleared by hand.
        mBound = false;
    }

    /***
     * pause the media player
     */
    @Override
    public void onPause() {
        super.onPause();
        // Pausing happens only when connected; an unbound pause is skipped silently.
        if (mBound) {
        	audioPlayerService.pauseMediaPlayer();
            playerState = 1;
        }
    }

    /**
     * play assigned audio file
     */
    public void playAudio(String fileName) {
        // When the service is not yet connected, the request is dropped and playerState keeps its
        // old value.
        if (mBound) {
        	audioPlayerService.playAudio(fileName);
            playerState = 0;
        }
    }

    /**
     * play assigned audio file, passing the Long argument to the service
     */
    public void playAudio(String fileName, Long position) {
        if (mBound) {
        	audioPlayerService.playAudio(fileName, position);
            playerState = 0;
        }
    }

    /**
     * release the media player
     */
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

    protected ServiceConnection conn = new ServiceConnection() {
        // 服务断开
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
        }

        // 服务成功连接
        @Override
        public void onServiceConnected(ComponentName name, IBinder source) {
            // The service returns its own binder type, which exposes the service instance for
            // direct calls.
            AudioPlayerService.AudioPlayerBinder binder = (AudioPlayerService.AudioPlayerBinder) source;
            audioPlayerService = binder.getService();
            mBound = true;
        }
    };
    private void play(String addr){
    	// Switches the row icon from the loading animation to the playing one, then hands the path
    	// to the service.
    	mAdapter.startPlayAnim(voiceImg);
    	playAudio(addr);
    }

    /**
     * 创建菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.send_community_btn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen; the send button opens the post editor for this board.
        // Both still fall through to the superclass.
        if (id == android.R.id.home) {
            finish();
        } else if (id == R.id.community_btn) {
            sendCommunity();
        }
        return super.onOptionsItemSelected(item);
    }
}
