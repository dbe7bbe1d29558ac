/*
 * Shows one community post with its replies and lets the user like it, reply by text or by
 * recorded voice, and play the post's and replies' voice clips. onCreate fills the views in a
 * fixed order: initView, then initHeadView, which needs mListView, then initListener, which needs
 * the header views, and only then starts GetCommunityDetailTask. Once that task stores
 * `community`, initData fills the header and the paging, send and like tasks update the shared
 * `replys` list and counters. Voice clips are downloaded to a local file and played through
 * AudioPlayerService, which is bound in onStart and unbound in onStop. Recording runs in hold mode
 * or tap mode, chosen by currentType; VoiceRecorder reports level and elapsed time to
 * voiceHandler.
 */
package com.teldaza.hellohsk.activity.community;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.adapter.CommunityDetailReplyAdapter;
import com.teldaza.hellohsk.custom.CircleImageView;
import com.teldaza.hellohsk.custom.FancyRelativeLayout;
import com.teldaza.hellohsk.custom.FancyTextView;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.custom.RoundProgressBar;
import com.teldaza.hellohsk.custom.mp3recorder.VoiceRecorder;
import com.teldaza.hellohsk.custom.xlistview.IXListViewLoadMore;
import com.teldaza.hellohsk.custom.xlistview.IXListViewRefreshListener;
import com.teldaza.hellohsk.custom.xlistview.XListView;
import com.teldaza.hellohsk.interfaces.CommunityVoicePlayItemClick;
import com.teldaza.hellohsk.pojo.BaseBean;
import com.teldaza.hellohsk.pojo.Community;
import com.teldaza.hellohsk.pojo.CommunityDetailBean;
import com.teldaza.hellohsk.pojo.Replie;
import com.teldaza.hellohsk.pojo.ReplieBean;
import com.teldaza.hellohsk.pojo.ReplieParent;
import com.teldaza.hellohsk.pojo.ReplieParentBean;
import com.teldaza.hellohsk.service.AudioPlayerService;
import com.teldaza.hellohsk.service.CommunityService;
import com.teldaza.hellohsk.utils.DateConvert;
import com.teldaza.hellohsk.utils.FileUtils;
import com.teldaza.hellohsk.utils.GsonUtils;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.ImageLoderUtil;
import com.teldaza.hellohsk.utils.SharedPreferenceUtils;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.logger.Logger;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

/**
 * Activity for the post detail screen. All background work runs in AsyncTasks whose results are
 * applied on the UI thread. Recording state lives in currentType, and the reply target lives in
 * currentSelectItem.
 */
@SuppressLint({ "HandlerLeak", "NewApi", "SimpleDateFormat" })
public class CommunityDetailActivity extends BaseActionbarActivity implements
		View.OnClickListener {
	// Handles to the background tasks, kept so that dialog cancel listeners, the pull listeners
	// and finish() can cancel the running instance before starting another.
	private GetCommunityDetailTask getCommunityDetailTask;
	private GetMoreReplyListTask getMoreReplyListTask;
	private SendReplyTask mSendReplyTask;
	private PraiseTask mPraiseTask;
	// List shared with mReplyAdapter and changed in place before each notifyDataSetChanged. A
	// newly sent reply goes in at index 0, and paging appends at the end. The last element's reply
	// ID is the cursor for loading more.
	private List<Replie> replys;
	private CommunityDetailReplyAdapter mReplyAdapter;
	// Post ID taken from the launching intent and used only by the detail request.
	private String communityId;
	// Null until GetCommunityDetailTask succeeds, so the like, comment and paging paths check it
	// before use.
	private Community community;
	private DateConvert convert;
	private FancyRelativeLayout mPraiseRel;
	private WebView mContent;// web content
	private FancyTextView mTagName;// tag name
	private HsDialog mDialog;
	private TextView mTitle;
	private TextView mTime;
	private ImageView mPraiseImg;// praise image
	private CircleImageView mPersonImg;
	private FancyRelativeLayout mCommentRel;
	private XListView mListView;
	private ImageView micImage;// voice image
	private View headView;
	private LinearLayout mLoadingLin;
	private LinearLayout mMainLin;
	private EditText mReplyContent;
	private InputMethodManager manager;
	private RelativeLayout replyMoreRel;
	private TextView replyTv;
	private ViewFlipper replyVoiceRel;// switch Voice
	private ImageView voiceFlagImg;
	private TextView voicePressTv;
	private LinearLayout voiceLin;
	private TextView voiceTimeTv;
	private TextView voiceTagName;
	private TextView voiceTagTime;
	private ImageView voicePlayImg;
	private TextView voiceHoldTime;
	private RoundProgressBar tapVoiceRp;// tap recording progress
	private TextView praiseNum;
	private TextView voiceDetailTimeTv;
	private ImageView voiceMainImg;
	private ImageView voiceImg;
	private TextView zanNumTv;
	// Index in replys of the reply being answered; -1 means the reply targets the post itself.
	private int currentSelectItem = -1;
	// Client used only to download voice clips; the handle it returns is kept in `handler` so the
	// download can be stopped.
	private final FinalHttp fh = new FinalHttp();
	private View recordingContainer;
	private TextView recordingHint;
	private Drawable[] micImages;
	private RelativeLayout voiceAllRel;
	private RelativeLayout voiceTapRel;// The tap relativelayout
	private HttpHandler handler;// voice download handler
	// Length returned by the last stopRecoding call; it is sent with the reply together with the
	// Base64 audio.
	private long voiceDuration;// timelong
	private PowerManager.WakeLock wakeLock;// wakelock object
	private FrameLayout voiceFL;
	private VoiceRecorder voiceRecorder;
	// True only between onServiceConnected and onServiceDisconnected or onStop. Every player
	// method checks it, so calls made before the bind completes do nothing.
	private boolean mBound = false;// whether or not bind server
	// Holds the bindService return value, so unbindService is called only after a bind was
	// actually accepted.
	private boolean mBinding = false;
	private AudioPlayerService audioPlayerService;// audioplayer service
	// Values set in this class: -1 initially, 0 after playAudio, 1 after a pause and 3 after
	// release. The preview button treats 0 as "playing".
	private int playerState = -1;// player's state
	// Limit compared with the elapsed-time value in voiceHandler. A positive "replyLimit"
	// preference read in initView replaces the default of 180.
	private int maxVoiceLength = 180;// max voice time length
	private int currentType = 0;// current recording mode: 0 none, 1 hold, 2 tap
	// connect service interface
	protected ServiceConnection conn = new ServiceConnection() {
		// Only clears the flag. Later player calls are skipped because each one checks mBound.
		@Override
		public void onServiceDisconnected(ComponentName name) {
			mBound = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast assumes AudioPlayerService returns its AudioPlayerBinder from onBind. After
			// this line, play and pause requests reach the service.
			AudioPlayerService.AudioPlayerBinder binder = (AudioPlayerService.AudioPlayerBinder) service;
			audioPlayerService = binder.getService();
			mBound = true;
		}

	};
	// Registered through LocalBroadcastManager in initListener and unregistered in onDestroy. When
	// playback finishes, it resets the download, the player state and the row animation.
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("ACTION_PLAY_COMPLETE")) {
				// A missing extra defaults to true, so a bare ACTION_PLAY_COMPLETE broadcast also
				// resets playback.
				boolean result = intent.getBooleanExtra("ACTION_PLAY_COMPLETE",
						true);
				if (result) {
					stopVoiceDownload();
				}
			}
		}
	};
	// Receives VoiceRecorder's messages on the UI thread. When arg1 is 0, `what` is a level; any
	// other arg1 means `what` is elapsed time. The mode in currentType decides which view is
	// updated.
	private Handler voiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 0) {
				// change recordingContainer's background image
				if (msg.what > 0) {
					if (currentType == 1) {
						micImage.setImageDrawable(micImages[msg.what]);
					} else if (currentType == 2) {
						tapVoiceRp.setProgress(msg.what);
					}
				}
			} else {
				int time = msg.what;
				if (currentType == 1) {
					voiceHoldTime.setText(Utils.getPlayTimeByMil(msg.what));
				} else if (currentType == 2) {
					voiceTagTime.setText(Utils.getPlayTimeByMil(msg.what));
				}
				// This reaching the limit stops recording automatically. With the default limit of
				// 180, a time message of 180 ends the recording just as releasing the button or
				// tapping stop would.
				if (time >= maxVoiceLength) {
					if (currentType == 1) {
						currentType = 0;
						recordingContainer.setVisibility(View.GONE);
						// Disables the hold button so a finger still held down cannot start a
						// second recording; voiceFinish enables it again.
						voicePressTv.setEnabled(false);
						cancelWakeLock();
						stopVoice();
					} else if (currentType == 2) {
						stopTapVoice();
					}
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The views must be bound before the listeners are set, and the detail request comes last
		// because its result writes into the header views.
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(getString(R.string.detail));
		setContentView(R.layout.activity_community_detail);
		initView();
		initHeadView();
		initListener();
		getCommunityDetail();
	}

	/**
	 * 初始化控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		// The stored limit is used only if it is positive; 0 or a missing key keeps 180.
		int postLimit = SharedPreferenceUtils.getInstance(
				MyApplication.getInstance()).getSharedKeyInt("replyLimit");
		if (postLimit > 0) {
			maxVoiceLength = postLimit;
		}
		communityId = getIntent().getStringExtra("communityId");
		convert = new DateConvert();
		mListView = (XListView) findViewById(R.id.reply_lv);
		// Load-more stays hidden until a page of replies shows there may be more.
		mListView.hidePullLoad();
		mReplyContent = (EditText) findViewById(R.id.et_sendmessage);
		mLoadingLin = (LinearLayout) findViewById(R.id.lin_loading);
		mMainLin = (LinearLayout) findViewById(R.id.main);
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keeps the keyboard closed when the screen opens; it appears only when the comment button
		// or a reply's reply button is tapped.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		replyMoreRel = (RelativeLayout) findViewById(R.id.reply_more);
		replyVoiceRel = (ViewFlipper) findViewById(R.id.voice_panel_lin);
		voiceFlagImg = (ImageView) findViewById(R.id.reply_voice_flag_img);
		voicePressTv = (TextView) findViewById(R.id.voice_press_tv);
		voiceLin = (LinearLayout) findViewById(R.id.voice_bottom_lin);
		recordingContainer = findViewById(R.id.recording_container);
		micImage = (ImageView) findViewById(R.id.mic_image);
		recordingHint = (TextView) findViewById(R.id.recording_hint);
		voicePlayImg = (ImageView) findViewById(R.id.voice_bottom_img);
		voiceTimeTv = (TextView) findViewById(R.id.voice_bottom_time_txt);
		voiceTagName = (TextView) findViewById(R.id.voice_tag_name);
		voiceTapRel = (RelativeLayout) findViewById(R.id.voice_tap_rel);
		tapVoiceRp = (RoundProgressBar) findViewById(R.id.tap_voice_rp);
		voiceTagTime = (TextView) findViewById(R.id.voice_tag_time_tv);
		voiceAllRel = (RelativeLayout) findViewById(R.id.voice_all_rel);
		voiceHoldTime = (TextView) findViewById(R.id.voice_hold_time_tv);
		// Animation frames for the hold-mode microphone, indexed directly by the level in
		// voiceHandler.
		micImages = new Drawable[] {
				getResources().getDrawable(R.drawable.record_animate_01),
				getResources().getDrawable(R.drawable.record_animate_02),
				getResources().getDrawable(R.drawable.record_animate_03),
				getResources().getDrawable(R.drawable.record_animate_04),
				getResources().getDrawable(R.drawable.record_animate_05),
				getResources().getDrawable(R.drawable.record_animate_06),
				getResources().getDrawable(R.drawable.record_animate_07),
				getResources().getDrawable(R.drawable.record_animate_08),
				getResources().getDrawable(R.drawable.record_animate_09),
				getResources().getDrawable(R.drawable.record_animate_10),
				getResources().getDrawable(R.drawable.record_animate_11),
				getResources().getDrawable(R.drawable.record_animate_12),
				getResources().getDrawable(R.drawable.record_animate_13),
				getResources().getDrawable(R.drawable.record_animate_14), };
		// Keeps the screen on (dimmed) while recording. It is acquired when a recording starts and
		// released through cancelWakeLock or the failure paths.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "life");
		// The recorder posts its progress to voiceHandler, so recording updates arrive on the UI
		// thread.
		voiceRecorder = new VoiceRecorder(voiceHandler);
		replys = new ArrayList<Replie>();
		mReplyAdapter = new CommunityDetailReplyAdapter(this, replys, convert);
		mReplyAdapter
				.setSendReplyListener(new CommunityDetailReplyAdapter.SendReplyListener() {
					@Override
					public void sendReply(int index, TextView replyv) {
						// While tap recording is running, replying to a row is ignored.
						if (!isClick()) {
							hideMore();
							// Keeps the row's count view and index so that SendReplyTask can
							// update that row's reply count after a successful send.
							replyTv = replyv;
							currentSelectItem = index;
							mReplyContent
									.setHint("@" + replys.get(index).getOwner());
							mReplyContent.setFocusable(true);
							mReplyContent.setFocusableInTouchMode(true);
							mReplyContent.requestFocus();
							showKeyBoard(mReplyContent);
						}
					}
				});
		mReplyAdapter
				.setCommunityVoicePlayItemClick(new CommunityVoicePlayItemClick() {
					@Override
					public void onItemClick(final ImageView playView,
							String url, final int position, boolean isStop) {
						// Starting playback first stops any current clip, then marks this row and
						// downloads the clip using the reply ID as the local file name. A stop
						// request only resets playback.
						if (!isStop) {
							stopVoiceDownload();
							voiceImg = playView;
							mReplyAdapter.startLoadingAnim(playView);
							mReplyAdapter.setCurrentItem(position);
							downloadVoice(url, replys.get(position)
									.getReplyID());
						} else {
							stopVoiceDownload();
						}
					}
				});
		mListView.setAdapter(mReplyAdapter);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// During hold recording, extra finger-down events are swallowed so they cannot disturb the
		// held button. In every other case the pointer-down case falls through to the default
		// dispatch.
		boolean result = true;
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
			// ignore a second finger while holding to record
			if (1 == currentType) {
				result = false;
				break;
			}
		default:
			result = super.dispatchTouchEvent(ev);
			break;
		}
		return result;
	}

	// Shared reset for all playback: stops any pending download, pauses the player if bound, and
	// stops the animation on the last clip's image. It runs before each new clip, when a clip
	// completes, and in onStop.
	private void stopVoiceDownload() {
		if (handler != null) {
			handler.stop();
		}
		pausePlayer();
		mReplyAdapter.stopAnim(voiceImg);
		mReplyAdapter.setCurrentItem(-1);
	}

	// An existing cache file is played at once; otherwise the clip is downloaded first.
	private void downloadVoice(String url, String fileName) {
		final File localFile = FileUtils.setCommunityPlayAddress(fileName);
		if (localFile.exists()) {
			play(localFile.getAbsolutePath());
		} else {
			// The download is written under a name in which "mp3" is replaced by "hs", and it is
			// renamed to localFile only when complete. An existing localFile therefore always
			// means a finished download.
			String localAddress = localFile.getAbsolutePath().replace("mp3",
					"hs");
			handler = fh.download(url, localAddress, true,
					new AjaxCallBack<File>() {
						@Override
						public void onSuccess(File file) {
							super.onSuccess(file);
							// Renames the finished temporary file to the cache name and plays the
							// path that fileRename returns.
							String playAddress = FileUtils.fileRename(file,
									localFile);
							play(playAddress);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// HTTP 416 (range not satisfiable) is treated as "the temporary file
							// is already complete": it is renamed and played. Any other failure
							// resets playback and shows the network toast.
							if (errorNo == 416) {
								play(FileUtils.fileRename(new File(localAddress), localFile));
							} else {
								stopVoiceDownload();
								UIUtils.showToast(getBaseContext(),
										getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
							}
						}
					});
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "InflateParams" })
	private void initHeadView() {
		headView = LayoutInflater.from(this).inflate(
				R.layout.layout_communitydetail_topview, null);
		mPersonImg = (CircleImageView) headView.findViewById(R.id.person_img);
		mContent = (WebView) headView.findViewById(R.id.community_content);
		mTime = (TextView) headView.findViewById(R.id.msg_time);
		zanNumTv = (TextView) headView.findViewById(R.id.zancount_tv);
		mCommentRel = (FancyRelativeLayout) headView
				.findViewById(R.id.comment_rel);
		mPraiseRel = (FancyRelativeLayout) headView
				.findViewById(R.id.praise_rel);
		mPraiseImg = (ImageView) headView.findViewById(R.id.zan_img);
		praiseNum = (TextView) headView.findViewById(R.id.praise_num);
		voiceFL = (FrameLayout) headView.findViewById(R.id.voice_lin);
		voiceDetailTimeTv = (TextView) headView.findViewById(R.id.voice_time_txt);
		voiceMainImg = (ImageView) headView.findViewById(R.id.voice_img);
		WebSettings settings = mContent.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		mTitle = (TextView) headView.findViewById(R.id.msg_title);
		mTagName = (FancyTextView) headView.findViewById(R.id.msg_type);
		mListView.addHeaderView(headView);
	}

	private void initListener() {
		// Pull-to-refresh cancels any running page load and re-enables load-more. It then loads
		// from the first page (flag 0), which replaces the list.
		mListView.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				if (null != getMoreReplyListTask
						&& getMoreReplyListTask.getStatus() == AsyncTask.Status.RUNNING) {
					getMoreReplyListTask.cancel(true);
				}
				mListView.startPullLoad();
				getMoreReplyListTask = new GetMoreReplyListTask(0);
				getMoreReplyListTask.execute();
			}
		});
		// load more comments
		mListView.setPullLoadEnable(new IXListViewLoadMore() {

			@Override
			public void onLoadMore() {
				if (null != getMoreReplyListTask
						&& getMoreReplyListTask.getStatus() == AsyncTask.Status.RUNNING) {
					getMoreReplyListTask.cancel(true);
				}
				getMoreReplyListTask = new GetMoreReplyListTask(1);
				getMoreReplyListTask.execute();
			}
		});

		mReplyContent.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// During tap recording the touch is consumed, so the input field cannot take
				// focus. Otherwise the voice panel closes and normal touch handling goes on.
				boolean result = false;
				if (isClick()) {
					result = true;
				} else {
					hideMore();
				}
				return result;
			}
		});
		mPraiseRel.setOnClickListener(this);
		mMainLin.setOnClickListener(this);
		mCommentRel.setOnClickListener(this);
		voiceFL.setOnClickListener(this);
		// Hold-to-record uses a touch listener rather than a click, because it needs the press,
		// move and release events.
		voicePressTv.setOnTouchListener(new PressToSpeakListen());
		LocalBroadcastManager.getInstance(getBaseContext()).registerReceiver(
				mReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
	}

	private void getCommunityDetail() {
		// mDialog is shared by the detail, send and like requests. Each request replaces it, and
		// clearDialog dismisses whichever one is current.
		mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the spinner shows the loading placeholder and cancels the request.
				// Tapping the main layout calls this method again to retry.
				mLoadingLin.setVisibility(View.VISIBLE);
				if (getCommunityDetailTask != null) {
					getCommunityDetailTask.cancel(true);
				}
			}
		});
		mDialog.show();
		getCommunityDetailTask = new GetCommunityDetailTask();
		getCommunityDetailTask.execute();
	}

	// Fills the header from `community`, so it must run only after the detail task has set it.
	private void initData() {
		String content = community.getContent();
		if (!TextUtils.isEmpty(content)) {
			// Removes this type attribute from embedded media markup, then loads the HTML with a
			// base URL so relative links resolve against it.
			content = content.replace("type=\"video/x-ms-asf-plugin\"", "");
			mContent.loadDataWithBaseURL("http://www.learnapp.example/app/api/",
					content, "text/html", "UTF-8", null);
		}
		String tagName = community.getTagName();
		if (TextUtils.isEmpty(tagName)) {
			mTagName.setVisibility(View.GONE);
		} else {
			mTagName.setText(tagName);
			mTagName.setVisibility(View.VISIBLE);
		}
		// A post the user has already liked shows the filled style and is no longer clickable;
		// PraiseTask switches to the same style after a successful like.
		if (community.isPraised()) {
			mPraiseRel.setBackgroundColor(getResources().getColor(
					R.color.orange_red));
			mPraiseRel.setClickable(false);
			zanNumTv.setTextColor(getResources().getColor(R.color.white));
			mPraiseImg.setImageResource(R.drawable.zan_white_img);
		} else {
			mPraiseRel.setBackgroundColor(getResources().getColor(
					R.color.white));
			mPraiseRel.setClickable(true);
			zanNumTv.setTextColor(getResources().getColor(R.color.light_black));
			mPraiseImg.setImageResource(R.drawable.zan_img);
		}
		mTitle.setText(community.getOwner());
		// The posted time is in seconds and Date expects milliseconds; for example, 60 becomes
		// 60000.
		Date date = new Date(community.getPosted() * 1000L);
		mTime.setText(convert.getDetailByDate(date));
		mReplyContent.setHint("@" + community.getOwner());
		String replyNum = community.getReplied();
		// An empty reply count is shown as "(0)".
		praiseNum
				.setText("(" + (TextUtils.isEmpty(replyNum) ? "0" : replyNum)
						+ ")");
		String likeNum = community.getLiked();
		zanNumTv.setText(getString(R.string.send_like) + "("
				+ (TextUtils.isEmpty(likeNum) ? "0" : likeNum) + ")");
		// set personimageview bitmap
		MyApplication
				.getInstance()
				.getImageLoader()
				.displayImage(
						community.getAvatars(),
						mPersonImg,
						ImageLoderUtil
								.getImageOptions(R.drawable.default_persion_img));
		String audio = community.getAudio();
		if (!TextUtils.isEmpty(audio)) {
			voiceFL.setVisibility(View.VISIBLE);
			String playTime = community.getPlayTime();
			// The play time and width are computed once and cached on `community` through its
			// setters, so later calls reuse them.
			if (TextUtils.isEmpty(playTime)) {
				playTime = Utils.getPlayTimeByMil(community.getDuration());
				community.setPlayTime(playTime);
			}
			voiceDetailTimeTv.setText(playTime);
			int width = community.getPerWidth();
			if (width == 0) {
				width = Utils.getCommunityVoiceWidth(
						mReplyAdapter.getMaxWidth(),
						mReplyAdapter.getMinWidth(), community.getDuration(),
						mReplyAdapter.getPerMillisecondWidth());
				community.setPerWidth(width);
			}
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) voiceFL
					.getLayoutParams();
			params.width = width;
			voiceFL.setLayoutParams(params);
		}
		List<Replie> replies = community.getReplies();
		// A missing or empty reply list leaves the current rows untouched. Because pages are
		// requested 5 at a time, fewer than 5 rows means there is nothing more to load.
		if (null != replies && replies.size() > 0) {
			replys.clear();
			replys.addAll(replies);
			mReplyAdapter.notifyDataSetChanged();
			if (replys.size() < 5) {
				mListView.hidePullLoad();
			} else {
				mListView.startPullLoad();
			}
		}
	}

	// Ends the list's pull indicator. Flag 0 (refresh) stamps the refresh time as "MM-dd
	// HH:mm:ss", and any other flag ends load-more.
	private void clearListView(int flag) {
		if (flag == 0) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
			mListView.stopRefresh(dateFormat.format(new Date()));
		} else {
			mListView.stopLoadMore();
		}
	}

	private void clearDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Only the first back press counts. If the voice panel is open, any recording is stopped
		// and saved and the panel closes instead of leaving the screen; otherwise exit() handles
		// it and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (replyMoreRel.isShown()) {
				if (1 == currentType) {
					currentType = 0;
					recordingContainer.setVisibility(View.GONE);
					stopVoice();
				} else if (2 == currentType) {
					stopTapVoice();
				}
				replyMoreRel.setVisibility(View.GONE);
			} else {
				exit();
				result = true;
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void exitJudge() {
		// Confirmation shown when a draft exists. The positive button only closes the dialog, and
		// the negative "give up" button finishes without setting a result.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.content_exit_promt);
		dialog.setPositiveButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.setNegativeButton(R.string.exit_giveup,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
		dialog.show();
	}

	private void exit() {
		// With a draft, the user must confirm. Otherwise the current like and reply counts are
		// returned as strings so the caller can update its list, but only once the post has
		// loaded.
		if (isHaveContent()) {
			exitJudge();
		} else {
			if (null != community) {
				Intent intent = new Intent();
				intent.putExtra("likeCount", community.getLiked());
				intent.putExtra("replyCount", community.getReplied());
				setResult(RESULT_OK, intent);
			}
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			if (!isClick()) {
				hideMore();
				sendReply();
			}
			break;
		case R.id.praise_rel:
			if (null != community) {
				praise();
			}
			break;
		case R.id.main:
			// Tapping the main layout reruns the detail request, which acts as a retry after a
			// failure.
			getCommunityDetail();
			break;
		case R.id.comment_rel:
			if (!isClick() && null != community) {
				hideMore();
				// Clearing the index makes the next reply target the post itself rather than a
				// reply.
				currentSelectItem = -1;
				mReplyContent.setHint("@" + community.getOwner());
				mReplyContent.setFocusable(true);
				mReplyContent.setFocusableInTouchMode(true);
				mReplyContent.requestFocus();
				showKeyBoard(mReplyContent);
			}
			break;
		case R.id.voice_lin:
			// Plays the post's own clip, cached under the topic ID. The adapter's current item is
			// set to -1 so that no reply row is marked as playing.
			stopVoiceDownload();
			voiceImg = voiceMainImg;
			mReplyAdapter.startLoadingAnim(voiceMainImg);
			mReplyAdapter.setCurrentItem(-1);
			downloadVoice(community.getAudio(), community.getTopicID());
			break;
		case R.id.reply_voice_btn:
			// toggle voice layout
			if (!isClick()) {
				hideKeyBoard();
				// Toggles the voice panel: if the recorder area is already visible, the whole
				// panel closes.
				if (voiceAllRel.isShown()) {
					replyMoreRel.setVisibility(View.GONE);
				} else {
					voiceAllRel.setVisibility(View.VISIBLE);
					replyMoreRel.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.switch_hold_btn:
			if (!isClick()) {
				switchHold();
			}
			break;
		case R.id.switch_tap_btn:
			if (!isClick()) {
				switchTap();
			}
			break;
		case R.id.repet_voice:
			repeatVoice();
			break;
		case R.id.voice_bootom_fl:
			// Any state other than 0 (playing) replays the recorded preview; while it plays, the
			// tap stops it.
			if (playerState != 0) {
				play(voiceRecorder.getVoiceFilePath());
			} else {
				stopVoiceDownload();
			}
			break;
		case R.id.voice_tap_rel:
			// A single view starts and stops tap-mode recording.
			if (currentType != 2) {
				startTapVoice();
			} else {
				stopTapVoice();
			}
			break;
		}
	}

	// send reply
	private void sendReply() {
		String content = mReplyContent.getText().toString().trim();
		// A reply needs text or a pending recording, which is marked by the visible voice flag
		// image. While a send is running, further taps are ignored.
		if (TextUtils.isEmpty(content) && !voiceFlagImg.isShown()) {
			UIUtils.showToast(getBaseContext(),
					getString(R.string.content_not_null), Toast.LENGTH_SHORT);
		} else if (mSendReplyTask == null
				|| mSendReplyTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mSendReplyTask != null) {
						mSendReplyTask.cancel(true);
					}
				}
			});
			mDialog.show();
			mSendReplyTask = new SendReplyTask();
			// Parameters in order: the trimmed text, the target reply ID or "" for the post, and
			// the recorded file path or null when there is no voice.
			mSendReplyTask.execute(content,
					currentSelectItem == -1 ? "" : replys
							.get(currentSelectItem).getReplyID(),
					voiceFlagImg.isShown() ? voiceRecorder.getVoiceFilePath()
							: null);
		}
	}

	// Sends one reply. The Call is kept so onCancelled can abort the HTTP request. replieBean
	// stays null when the request yields no parsed result.
	private class SendReplyTask extends AsyncTask<String, Void, Boolean> {
		private Call call = null;
		private ReplieBean replieBean = null;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			if (!isCancelled()) {
				String content = params[0];
				String targetID = params[1];
				String audioPath = params[2];
				long time = Utils.getTimestamp();
				if (!isCancelled()) {
					StringBuffer audioStrBuffer = new StringBuffer();
					// The recorded file is sent inline as Base64 text, and an empty string is sent
					// when there is no audio.
					if (!TextUtils.isEmpty(audioPath)) {
						// encode the recorded audio file as Base64
						FileUtils fileUtils = new FileUtils();
						audioStrBuffer.append(fileUtils
								.reserveBase64(audioPath));
					}
					CommunityService mService = new CommunityService();
					call = mService.getOkSendReply(Utils
							.getUid(MyApplication.getInstance()),
							MyApplication.getInstance().getLanguage(),
							MyApplication.getInstance().getProductId(),
							content, String.valueOf(time), community
									.getTopicID(), targetID, "0",
							audioStrBuffer.toString(),
							String.valueOf(voiceDuration));
					if (!isCancelled()) {
						replieBean = HttpUtils.getResult(ReplieBean.class,
								call);
						// A cancel that arrives while the request is in flight turns the result
						// into false, so nothing is applied.
						result = isCancelled() ? false : true;
					}
				}
			}
			return result;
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
			if (!isCancelled()) {
				clearDialog();
				if (result) {
					if (replieBean != null) {
						if (replieBean.isSuccess()) {
							// After a successful send, the recording is discarded and the text box
							// cleared before the new reply is inserted.
							voiceFinish();
							Replie replie = replieBean.getReply();
							mReplyContent.setText("");
							if (currentSelectItem != -1) {
								Replie reply = replys.get(currentSelectItem);
								// Inserting the new reply at index 0 shifts every row down by one,
								// so the index moves with its row. For example, a target at 2 is
								// at 3 after add(0, ...).
								currentSelectItem++;
								String replyCount = reply.getReplied();
								// Counts are stored as strings: an empty count becomes "1", and
								// "4" becomes "5".
								replyCount = String.valueOf(TextUtils.isEmpty(replyCount) ? 1 : Integer
										.valueOf(replyCount) + 1);
								reply.setReplied(replyCount);
								if (replyTv != null) {
									replyTv.setText(replyCount);
								}
							} else {
								String replyCount = community.getReplied();
								replyCount = String.valueOf(TextUtils.isEmpty(replyCount) ? 1 : Integer
										.valueOf(replyCount) + 1);
								community.setReplied(replyCount);
								praiseNum.setText("(" + replyCount + ")");
							}
							replys.add(0, replie);
							mReplyAdapter.notifyDataSetChanged();
							mListView.smoothScrollToPosition(2);
							// Keeps load-more in step with the row count, using the same threshold
							// of 5 as the other list updates.
							if (replys.size() < 5) {
								mListView.hidePullLoad();
							} else {
								mListView.startPullLoad();
							}
						} else {
							UIUtils.showToast(getBaseContext(),
									replieBean.getMessage(), Toast.LENGTH_SHORT);
						}
					} else if (!isCancelled()) {
						UIUtils.showToast(getBaseContext(),
								getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	/**
	 * 点赞任务
	 */
	private class PraiseTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Result of the like request; it is null when nothing could be parsed, which leads to the
		 * network toast.
		 */
		private BaseBean baseBean;
		private Call call = null;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			if (!isCancelled()) {
				String topicId = community.getTopicID();
				if (!isCancelled()) {
					CommunityService mService = new CommunityService();
					String email = MyApplication.getInstance().getEmail();
					call = mService.getCallToPraiseCommunity(email,
							MyApplication.getInstance().getLanguage(),
							MyApplication.getInstance().getProductId(), "1",
							topicId, topicId, "0");
					baseBean = HttpUtils.getResult(BaseBean.class, call);
					// A cancel during the request makes the result false, so the like count is not
					// changed.
					result = isCancelled() ? false : true;
				}
			}
			return result;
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
			if (!isCancelled()) {
				clearDialog();
				if (result) {
					if (baseBean != null) {
						if (baseBean.isSuccess()) {
							// Raises the like count by one locally and switches the button to the
							// liked, non-clickable style used by initData.
							String likeCount = community.getLiked();
							likeCount = String.valueOf(TextUtils.isEmpty(likeCount) ? 1 : Integer
									.valueOf(likeCount) + 1);
							community.setLiked(likeCount);
							mPraiseRel.setBackgroundColor(getResources()
									.getColor(R.color.orange_red));
							mPraiseRel.setClickable(false);
							zanNumTv.setTextColor(getResources().getColor(
									R.color.white));
							mPraiseImg
									.setImageResource(R.drawable.zan_white_img);
							zanNumTv.setText(getString(R.string.send_like)
									+ "(" + likeCount + ")");
						} else {
							UIUtils.showToast(getBaseContext(),
									baseBean.getMessage(), Toast.LENGTH_SHORT);
						}
					} else {
						UIUtils.showToast(getBaseContext(),
								getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	private void praise() {
		// Starts a like request only when none is running, so repeated taps send one request.
		if (mPraiseTask == null || mPraiseTask.getStatus() != AsyncTask.Status.RUNNING) {
			mDialog = new HsDialog(this, R.style.pop_dialog, "", true, false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mPraiseTask != null) {
						mPraiseTask.cancel(true);
					}
				}
			});
			mDialog.show();
			mPraiseTask = new PraiseTask();
			mPraiseTask.execute();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home arrow goes through exit(), so the draft check and the result intent apply here
		// too.
		if (item.getItemId() == android.R.id.home) {
			exit();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 获取帖子详情
	 */
	private class GetCommunityDetailTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Kept so onCancelled can abort the request; `mBean` stays null when the body is empty,
		 * the response fails or an IOException occurs.
		 */
		private Call call;
		private CommunityDetailBean mBean;

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			if (!isCancelled()) {
				CommunityService mService = new CommunityService();
				if (!isCancelled()) {
					String email = MyApplication.getInstance().getEmail();
					call = mService.getCallToCommunityDetail(
							Utils.getUid(getBaseContext()), email,
							MyApplication.getInstance().getLanguage(),
							MyApplication.getInstance().getProductId(),
							communityId);
					try {
						// Runs the request synchronously on the worker thread. A cancel that
						// arrives before it returns makes the task return false immediately,
						// without parsing.
						Response response = call.execute();
						if (!isCancelled()) {
							if (response.isSuccessful()) {
								String string = response.body().string();
								Logger.e(string);
								if (StringUtil.isNotEmpty(string)) {
									mBean = GsonUtils.getInstance().fromJson(
											string, CommunityDetailBean.class);
								}
							}
						} else {
							return result;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					result = isCancelled() ? false : true;
				}
			}
			return result;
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
			// The dialog is dismissed only for a true result. A parsed bean that is not successful
			// leaves the screen as it is, and a null bean shows the loading placeholder and the
			// network toast.
			if (result) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (!isCancelled()) {
					if (mBean != null) {
						if (mBean.isSuccess()) {
							community = mBean.getTopic();
							mLoadingLin.setVisibility(View.GONE);
							initData();
						}
					} else {
						mLoadingLin.setVisibility(View.VISIBLE);
						UIUtils.showToast(getBaseContext(),
								getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
					}
				}
			}
		}
	}

	/**
	 * 获取更多回复列表
	 */
	private class GetMoreReplyListTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Loads one page of replies. Flag 0 asks for the first page and replaces the list; flag 1
		 * asks for the page after the last reply's ID and appends to it. The page size is "5".
		 */
		private ReplieParentBean mBean;
		private Call call;
		private int flag = 0;

		public GetMoreReplyListTask(int flag) {
			this.flag = flag;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			// Paging needs the post's topic ID, so nothing is requested before the detail has
			// loaded.
			if (!this.isCancelled() && CommunityDetailActivity.this != null
					&& community != null) {
				String mid = "";
				if (flag == 0) {
					mid = "";
				} else {
					if (null != replys && replys.size() > 0) {
						mid = replys.get(replys.size() - 1).getReplyID();
					}
				}
				CommunityService mService = new CommunityService();
				if (!this.isCancelled()) {
					call = mService.getCallToMoreReply(MyApplication
							.getInstance().getEmail(), MyApplication
							.getInstance().getLanguage(), MyApplication
							.getInstance().getProductId(), community
							.getTopicID(), mid, "5");
					if (!isCancelled()) {
						mBean = HttpUtils.getResult(ReplieParentBean.class,
								call);
						result = isCancelled() ? false : true;
					}
				}
			}
			return result;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (null != call) {
				call.cancel();
			}
			// A cancelled load still ends its pull indicator, so the list does not stay in the
			// loading state.
			clearListView(flag);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result && !isCancelled()) {
				if (mBean != null) {
					if (mBean.isSuccess()) {
						ReplieParent replieParent = mBean.getTopic();
						// The server's reply and like counts replace the local ones, and the like
						// label is redrawn from them.
						String commentNum = replieParent.getReplied();
						community.setReplied(commentNum);
						String likeNum = replieParent.getLiked();
						community.setLiked(likeNum);
						zanNumTv.setText(getString(R.string.send_like)
								+ "("
								+ (TextUtils.isEmpty(likeNum) ? "0" : likeNum)
								+ ")");
						List<Replie> tempReplies = replieParent.getReplies();
						if (null != mListView) {
							clearListView(flag);
						}
						// An empty page hides load-more and, even on refresh, keeps the rows
						// already shown.
						if (null != tempReplies && tempReplies.size() > 0) {
							if (flag == 0) {
								CommunityDetailActivity.this.replys.clear();
							}
							CommunityDetailActivity.this.replys
									.addAll(tempReplies);
							mReplyAdapter.notifyDataSetChanged();
							if (replys.size() < 5) {
								mListView.hidePullLoad();
							}
						} else {
							mListView.hidePullLoad();
						}
					} else {
						if (null != mListView) {
							clearListView(flag);
						}
						if (replys.size() < 5) {
							mListView.hidePullLoad();
						}
					}
				} else {
					// With no parsed bean, load-more is shown again only if there are at least 5
					// rows, and the network toast appears.
					clearListView(flag);
					if (replys.size() < 5) {
						mListView.hidePullLoad();
					} else {
						mListView.startPullLoad();
					}
					UIUtils.showToast(getBaseContext(),
							getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// The WebView and the player are paused together; the player state becomes 1, so the
		// preview button will start playback again.
		super.onPause();
		if (mContent != null) {
			mContent.onPause();
		}
		if (mBound) {
			audioPlayerService.pauseMediaPlayer();
			playerState = 1;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mContent != null) {
			mContent.onResume();
		}
	}

	@Override
	public void finish() {
		// Cancels running page and like requests as the screen closes, so they do not update views
		// that are going away.
		super.finish();
		if (getMoreReplyListTask != null
				&& getMoreReplyListTask.getStatus() == AsyncTask.Status.RUNNING) {
			getMoreReplyListTask.cancel(true);
		}
		if (mPraiseTask != null && mPraiseTask.getStatus() == AsyncTask.Status.RUNNING) {
			mPraiseTask.cancel(true);
		}
	}

	@Override
	protected void onDestroy() {
		// Removes all views from the window before destroying the WebView. It also deletes the
		// recorded voice file, so an unsent recording does not stay on disk.
		ViewGroup view = (ViewGroup) getWindow().getDecorView();
		view.removeAllViews();
		mContent.destroy();
		if (mReceiver != null) {
			LocalBroadcastManager.getInstance(getBaseContext())
					.unregisterReceiver(mReceiver);
		}
		if (voiceRecorder != null) {
			FileUtils.deleteFile(voiceRecorder.getFile());
		}
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The service is bound on each start and unbound in onStop, so playback is available only
		// while the screen is visible.
		initPlay();
	}

	/**
	 * bind the audioplayer service
	 */
	private void initPlay() {
		Intent intent = new Intent(getBaseContext(), AudioPlayerService.class);
		// Binding completes asynchronously: the return value only says whether the request was
		// accepted, and mBound turns true later in onServiceConnected.
		mBinding = bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Leaving the screen stops playback and ends any recording. In hold mode only the button's
		// pressed state is cleared here.
		stopVoiceDownload();
		if (currentType == 1) {
			stopHoldVoice();
		} else if (currentType == 2) {
			stopTapVoice();
		}
		if (mBinding) {
			unbindService(conn);
			mBinding = false;
		}
		// Cleared by hand because onServiceDisconnected is not called after unbindService.
		mBound = false;
	}

	/**
	 * play audio
	 */
	public void playAudio(String fileName) {
		// Without a bound service the request is dropped and playerState stays as it was.
		if (mBound) {
			audioPlayerService.playAudio(fileName);
			playerState = 0;
		}
	}

	public void playAudio(String fileName, Long lastPlayTime) {
		if (mBound) {
			// Same as playAudio(String), but also passes lastPlayTime to the service.
			audioPlayerService.playAudio(fileName, lastPlayTime);
			playerState = 0;
		}
	}

	/**
	 * release audio
	 */
	public void releasePlayer() {
		if (mBound) {
			audioPlayerService.releaseMediaPlayer();
			playerState = 3;
		}
	}

	/**
	 * get player state
	 */
	public int getPlayeStatus() {
		return playerState;
	}

	/**
	 * pause player
	 */
	public void pausePlayer() {
		if (mBound) {
			audioPlayerService.pauseMediaPlayer();
			playerState = 1;
		}
	}

	/**
	 * Voice play method
	 */
	private void play(String addr) {
		// The play animation starts on voiceImg even if the service is not bound.
		mReplyAdapter.startPlayAnim(voiceImg);
		playAudio(addr);
	}

	private void hideMore() {
		replyMoreRel.setVisibility(View.GONE);
	}

	/**
	 * release wake look
	 */
	private void cancelWakeLock() {
		// Releasing a wake lock that is not held throws, so the release is guarded.
		if (wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	/**
	 * stop and save current voice
	 */
	private void stopVoice() {
		// stop recording and release resource
		voiceHoldTime.setText("0＂");
		String noPermission = getResources().getString(
				R.string.Recording_without_permission);
		String tooShort = getResources().getString(
				R.string.The_recording_time_is_too_short);
		try {
			// A positive duration shows the preview bar, and -1011 is handled as the no-permission
			// result. Any other value, such as 0, shows the too-short message. Exceptions are only
			// logged.
			voiceDuration = voiceRecorder.stopRecoding();
			if (voiceDuration > 0) {
				showPlayVoice(voiceDuration);
			} else if (voiceDuration == -1011) {
				Toast.makeText(getApplicationContext(), noPermission, Toast.LENGTH_SHORT)
						.show();
			} else {
				Toast.makeText(getApplicationContext(), tooShort, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showPlayVoice(long playTime) {
		// Swaps the recorder panel for the preview bar; the visible flag image marks a pending
		// voice reply for sendReply and isHaveContent.
		voiceTimeTv.setText(Utils.getPlayTimeByMil(playTime));
		replyVoiceRel.setVisibility(View.GONE);
		voiceLin.setVisibility(View.VISIBLE);
		voiceFlagImg.setVisibility(View.VISIBLE);
	}

	private void stopHoldVoice() {
		voicePressTv.setPressed(false);
	}

	private void startTapVoice() {
		if (!FileUtils.isExitsSdcard()) {
			String needSdcard = getResources().getString(
					R.string.Send_voice_need_sdcard_support);
			Toast.makeText(this, needSdcard, Toast.LENGTH_SHORT).show();
			return;
		}
		// The mode is set before recording begins, so voiceHandler sends levels to the progress
		// ring and the send and reply guards already block input.
		currentType = 2;
		voiceTapRel.setBackgroundResource(R.drawable.bg_mic_highlight_l_selector);
		voiceTagTime.setVisibility(View.VISIBLE);
		voiceTagName.setText(R.string.tag_stop);
		tapVoiceRp.setVisibility(View.VISIBLE);
		voiceRecorder.setCopies(100);
		try {
			// On failure the wake lock is released and the partial recording discarded.
			wakeLock.acquire();
			voiceRecorder.startRecording();
		} catch (Exception e) {
			e.printStackTrace();
			if (wakeLock.isHeld())
				wakeLock.release();
			if (voiceRecorder != null)
				voiceRecorder.discardRecording();
			recordingContainer.setVisibility(View.INVISIBLE);
		}
	}

	private void stopTapVoice() {
		// Resets the mode first so that stopVoice and later touches see no active recording; it
		// then saves the clip and restores the idle tap-panel look.
		currentType = 0;
		cancelWakeLock();
		stopVoice();
		voiceTagTime.setVisibility(View.GONE);
		tapVoiceRp.setVisibility(View.GONE);
		voiceTagTime.setText("0＂");
		voiceTagName.setText(R.string.tag_start);
		voiceTapRel.setBackgroundResource(R.drawable.bg_mic_dark_l);
	}

	private void switchTap() {
		// Switches the panel to the tap recorder with a slide animation.
		replyVoiceRel.setInAnimation(this, R.anim.slide_out_to_left);
		replyVoiceRel.setInAnimation(this, R.anim.slide_in_from_right);
		replyVoiceRel.showPrevious();
	}

	private void switchHold() {
		// Switches the panel to the hold recorder with a slide animation.
		replyVoiceRel.setInAnimation(this, R.anim.slide_out_to_right);
		replyVoiceRel.setInAnimation(this, R.anim.slide_in_from_left);
		replyVoiceRel.showNext();
	}

	private void repeatVoice() {
		// Asks before discarding the recorded clip so a new one can be recorded.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setMessage(R.string.repet_voice_confim_str);
		dialog.setPositiveButton(R.string.repet_voice,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						voiceFinish();
					}
				});
		dialog.setNegativeButton(R.string.btn_cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}

	private void voiceFinish() {
		// Clears a finished recording: stops playback, deletes the file, brings back the recorder
		// panel, enables the hold button and hides the flag image, so no pending voice remains.
		stopVoiceDownload();
		FileUtils.deleteFile(voiceRecorder.getFile());
		voiceLin.setVisibility(View.GONE);
		voicePressTv.setEnabled(true);
		replyVoiceRel.setVisibility(View.VISIBLE);
		voiceFlagImg.setVisibility(View.INVISIBLE);
	}

	/**
	 * 是否正在使用tap录音
	 */
	private boolean isClick() {
		// True only while tap recording runs; many UI paths use it to ignore input during that
		// time.
		return 2 == currentType;
	}

	/**
	 * 是否包含评论内容
	 */
	private boolean isHaveContent() {
		String content = mReplyContent.getText().toString().trim();
		// A draft is non-blank text or a pending recording; it decides whether leaving the screen
		// needs confirmation.
		return !TextUtils.isEmpty(content) || voiceFlagImg.isShown();
	}

	class PressToSpeakListen implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean result = false;
			// On press, recording starts in hold mode (mode 1, 13 level steps). Dragging above the
			// button's top edge (y < 0) marks the recording for cancel, and releasing there
			// discards it. Releasing elsewhere saves it through stopVoice.
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Recording needs external storage, so without it the touch is not consumed and
				// nothing starts.
				if (!FileUtils.isExitsSdcard()) {
					String needSdcard = getResources().getString(
							R.string.Send_voice_need_sdcard_support);
					Toast.makeText(CommunityDetailActivity.this, needSdcard,
							Toast.LENGTH_SHORT).show();
					return result;
				}
				currentType = 1;
				voiceRecorder.setCopies(13);
				try {
					v.setPressed(true);
					wakeLock.acquire();
					recordingContainer.setVisibility(View.VISIBLE);
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
					voiceRecorder.startRecording();
					result = true;
				} catch (Exception e) {
					e.printStackTrace();
					v.setPressed(false);
					if (wakeLock.isHeld())
						wakeLock.release();
					if (voiceRecorder != null)
						voiceRecorder.discardRecording();
					recordingContainer.setVisibility(View.INVISIBLE);
				}
				break;
			case MotionEvent.ACTION_MOVE: {
				if (event.getY() < 0) {
					recordingHint
							.setText(getString(R.string.release_to_cancel));
					recordingHint
							.setBackgroundResource(R.drawable.recording_text_hint_bg);
				} else {
					recordingHint.setText(getString(R.string.move_up_to_cancel));
					recordingHint.setBackgroundColor(Color.TRANSPARENT);
				}
				result = true;
				break;
			}
			case MotionEvent.ACTION_UP:
				v.setPressed(false);
				currentType = 0;
				recordingContainer.setVisibility(View.GONE);
				cancelWakeLock();
				if (event.getY() < 0) {
					// discard the recorded audio.
					voiceRecorder.discardRecording();
				} else {
					// stop recording and keep the voice file
					stopVoice();
				}
				result = true;
				break;
			default:
				// Any other action, such as a cancelled gesture, hides the recording overlay and
				// discards the clip.
				recordingContainer.setVisibility(View.INVISIBLE);
				if (voiceRecorder != null)
					voiceRecorder.discardRecording();
				break;
			}
			return result;
		}

	}

	/**
	 * 返回事件
	 */
	public void back(View view) {
		// Same draft check as exit(), but without a draft it finishes without returning the
		// counts.
		if (isHaveContent()) {
			exitJudge();
		} else {
			finish();
		}
	}
}
