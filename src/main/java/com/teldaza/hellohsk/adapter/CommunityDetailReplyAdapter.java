/*
 * Binds Replie entries into rows showing an avatar, author, floor number, formatted time, a
 * "replyTo：content" line, a reply count and an optional voice bar. Voice state is shared through
 * currentItem and type: a voice-bar click sets type to 1 and notifies CommunityVoicePlayItemClick,
 * and getView draws the loading (1) or play (2) animation only on the row equal to currentItem.
 * Play-time text and bar width are computed once and cached onto each Replie. Tapping the reply
 * area passes the row position and its count TextView to SendReplyListener.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.CircleImageView;
import com.teldaza.hellohsk.custom.FancyLinearLayout;
import com.teldaza.hellohsk.interfaces.CommunityVoicePlayItemClick;
import com.teldaza.hellohsk.pojo.Replie;
import com.teldaza.hellohsk.utils.DateConvert;
import com.teldaza.hellohsk.utils.ImageLoderUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class CommunityDetailReplyAdapter extends BaseAdapter {
	private Context ctx;
	private List<Replie> replys;
	private DateConvert convert;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayImageOptions;
	private SendReplyListener mSendReplyListener;
	private CommunityVoicePlayItemClick communityVoicePlayItemClick;
	private int currentItem;
	private int type;
	private int maxWidth;
	private int minWidth;
	private float perMillisecondWidth = 0;
	/**
	 * Suffix read from R.string.floor and appended to the 1-based position; position 0 shows "1"
	 * followed by this text.
	 */
	private String floor = "";

	/**
	 * The DateConvert is supplied by the caller and used for every row's time text.
	 */
	public CommunityDetailReplyAdapter(Context ctx, List<Replie> replys, DateConvert convert) {
		this.ctx = ctx;
		floor = ctx.getString(R.string.floor);
		this.replys = replys;
		this.convert = convert;
		this.maxWidth = Utils.getWidthPx(ctx) - Utils.dp2px(110);
		this.minWidth = Utils.dp2px(80);
		this.imageLoader = MyApplication.getInstance().getImageLoader();
		this.displayImageOptions = ImageLoderUtil.getImageOptions(R.drawable.default_persion_img);
		// Computed as maxWidth / 50, rounded half-up to one decimal. For example, a maxWidth of
		// 970 gives 19.4. This value and the width bounds are exposed by the getters below.
		this.perMillisecondWidth = new BigDecimal(((double)maxWidth/50.0)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		this.currentItem = -1;
	}


	@Override
	public int getCount() {
		return replys.size();
	}

	@Override
	public Replie getItem(int position) {
		return replys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_communitydetail_reply, null);
			holder.mContent = (TextView) convertView.findViewById(R.id.msg_content);
			holder.replyNum = (TextView) convertView.findViewById(R.id.msg_comment_num);
			holder.mUserName = (TextView) convertView.findViewById(R.id.msg_username);
			holder.mFloor = (TextView) convertView.findViewById(R.id.msg_floor);
			holder.mPersonImg = (CircleImageView) convertView.findViewById(R.id.msg_img);
			holder.mTime = (TextView) convertView.findViewById(R.id.msg_time);
			holder.mReplyLin = (FancyLinearLayout) convertView.findViewById(R.id.comment_lin);
			holder.voiceFL = (FrameLayout)convertView.findViewById(R.id.voice_lin);
			holder.voiceTimeTv = (TextView)convertView.findViewById(R.id.voice_time_txt);
			holder.voiceImg = (ImageView)convertView.findViewById(R.id.voice_img);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		final Replie reply = getItem(position);
		if (reply != null) {
			holder.replyNum.setText(reply.getReplied());
			// String concatenation renders a null target or content as "null". The separator is a
			// full-width colon.
			holder.mContent.setText(reply.getReplyTo() + "："+reply.getContent());
			holder.mUserName.setText(reply.getOwner());
			holder.mFloor.setText((position+1)  + floor);
			// posted is in seconds; the long multiplication converts it to Date milliseconds.
			Date date = new Date(reply.getPosted() * 1000L);
			holder.mTime.setText(convert.getDetailByDate(date));
			imageLoader.displayImage(reply.getAvatars(), holder.mPersonImg, displayImageOptions);
			String count = reply.getReplied();
			// A null or empty count is shown as "0".
			holder.replyNum.setText(TextUtils.isEmpty(count) ? "0" : count);
			//voice
			String audio = reply.getAudio();
			if (TextUtils.isEmpty(audio)) {
				holder.voiceFL.setVisibility(View.GONE);
			}else {
				// Visibility is set in both branches so a recycled row does not keep the previous
				// reply's voice bar.
				holder.voiceFL.setVisibility(View.VISIBLE);
				String playTime = reply.getPlayTime();
				if (TextUtils.isEmpty(playTime)) {
					playTime = Utils.getPlayTimeByMil(reply.getDuration());
					reply.setPlayTime(playTime);
				}
				holder.voiceTimeTv.setText(playTime);
				
				
				final ImageView voiceImg = holder.voiceImg;
				holder.voiceFL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (communityVoicePlayItemClick != null) {
							// Setting type to 1 before the callback makes the next bind of the
							// current row show the loading animation. The last argument tells the
							// listener whether this row is already current.
							type = 1;
							communityVoicePlayItemClick.onItemClick(voiceImg, reply.getAudio(), position, 
									currentItem == position ? true : false);
						}
					}
				});
				int width = reply.getPerWidth();
				// A stored width of 0 means it is not yet computed; the result is cached on the
				// reply.
				if (width == 0) {
					width = Utils.getCommunityVoiceWidth(this.maxWidth, this.minWidth, reply.getDuration(),perMillisecondWidth);
					reply.setPerWidth(width);
				}
				// This cast requires the voice bar's parent in item_communitydetail_reply to be a
				// RelativeLayout.
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.voiceFL.getLayoutParams();
				params.width = width;
				holder.voiceFL.setLayoutParams(params);  //调整播放条的宽度
			}
			//start anim
			if (currentItem == position) {
				if (type == 1) {
					//loading
					startLoadingAnim(holder.voiceImg);
				}else if (type == 2){
					//play
					startPlayAnim(holder.voiceImg);
				}
			}else {
				// Non-current rows are reset to the idle icon, clearing any animation left on a
				// recycled view.
				stopAnim(holder.voiceImg);
			}
			bindListener(holder,position);
		}
		return convertView;
	}
	
	/**
	 * Rebound on every getView so the captured position and count view belong to the item now
	 * shown. The listener receives the row's count TextView and can update it in place.
	 */
	private void bindListener(final ViewHolder holder,final int position) {
		holder.mReplyLin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSendReplyListener != null) {
					mSendReplyListener.sendReply(position, holder.replyNum);
				}
			}
		});
	}


	class ViewHolder {
		TextView mContent;
		TextView mTime;
		TextView mUserName;
		TextView mFloor;
		TextView replyNum;
		CircleImageView mPersonImg;
		FancyLinearLayout mReplyLin;
		FrameLayout voiceFL;
		TextView voiceTimeTv;
		ImageView voiceImg;
	}
	
	public interface SendReplyListener{
		void sendReply(int position, TextView replyCount);
	}
	
	public void setSendReplyListener(SendReplyListener mSendReplyListener) {
		this.mSendReplyListener = mSendReplyListener;
	}
	

	public void setCommunityVoicePlayItemClick(CommunityVoicePlayItemClick communityVoicePlayItemClick) {
		this.communityVoicePlayItemClick = communityVoicePlayItemClick;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}
	
	public void startPlayAnim(ImageView playImg){
    	// Marks the play state even when the view is null, so later binds of the current row keep
    	// the play animation.
    	type = 2;
    	if (playImg != null) {
    		playImg.setImageResource(R.drawable.community_horn_anim);
			AnimationDrawable animationDrawable = (AnimationDrawable) playImg.getDrawable();
			animationDrawable.start();
		}
    }
    
    public void startLoadingAnim(ImageView loadingImg){
    	// Marks the loading state even when the view is null. The drawable must be an
    	// AnimationDrawable.
    	type = 1;
		if (loadingImg != null) {
			loadingImg.setImageResource(R.drawable.common_loading3);
			AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
			animationDrawable.start();
		}
    }
    
    /**
     * Leaves type unchanged; the static icon replaces the animation drawable.
     */
    public void stopAnim(ImageView img){
		if (img != null) {
			img.setImageResource(R.drawable.icon_volume_3);
		}
    }
    
    /**
     * Returns the largest voice bar width, computed in the constructor.
     */
    public int getMaxWidth() {
    	return maxWidth;
    }
    
    public int getMinWidth() {
    	return minWidth;
    }
    
    public float getPerMillisecondWidth() {
		return perMillisecondWidth;
	}

}
