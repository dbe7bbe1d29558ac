/*
 * Binds a list of Community posts into ListView rows. Each row shows a tag label, title, HTML
 * summary, posted time, author, an optional picture and an optional voice bar with a play-time
 * label. Inflated rows are reused through a ViewHolder kept in the view tag. Voice state is shared
 * between the owner and getView through currentItem and type: a voice-bar click sets type to 1 and
 * reports the row to CommunityVoicePlayItemClick, and getView shows the loading (1) or play (2)
 * animation only on the row equal to currentItem. Computed play-time text and bar width are cached
 * back onto each Community, so later binds of that item skip the computation.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.FancyTextView;
import com.teldaza.hellohsk.interfaces.CommunityVoicePlayItemClick;
import com.teldaza.hellohsk.pojo.Community;
import com.teldaza.hellohsk.utils.DateConvert;
import com.teldaza.hellohsk.utils.ImageLoderUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

public class CommunityAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Community> communitys;
	private ImageLoader imageLoader;
	private DateConvert mConvert;
	private CommunityVoicePlayItemClick communityVoicePlayItemClick;
	/**
	 * Selects the animation for the current row in getView: 1 shows the loading animation, 2 shows
	 * the play animation, and any other value leaves that row's icon as it is.
	 */
	private int type;
	private DisplayImageOptions displayImageOptions;
	/**当前点击的item*/
	private int currentItem;
	private int maxWidth;
	private int minWidth;
	/**
	 * Set in the constructor to maxWidth / 50, rounded half-up to one decimal. For example, a
	 * maxWidth of 970 gives 19.4. The value is passed to Utils.getCommunityVoiceWidth together
	 * with the width bounds.
	 */
	private float perMillisecondWidth = 0;
	
	public CommunityAdapter(Context ctx, List<Community> communitys,ListView lv) {
		mInflater = LayoutInflater.from(ctx);
		this.communitys = communitys;
		// The widest voice bar is the screen width in pixels minus 110dp, and the narrowest is
		// 80dp.
		this.maxWidth = Utils.getWidthPx(ctx) - Utils.dp2px(110);
		this.minWidth = Utils.dp2px(80);
		this.imageLoader = MyApplication.getInstance().getImageLoader();
		this.displayImageOptions = ImageLoderUtil.getImageOptions(R.drawable.list_default_img);
		this.perMillisecondWidth = new BigDecimal(((double)maxWidth/50.0)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		this.mConvert = new DateConvert();
		// -1 matches no position, so every row starts with the idle volume icon until
		// setCurrentItem is called.
		this.currentItem = -1;
	}

	@Override
	public int getCount() {
		return communitys.size();
	}

	@Override
	public Community getItem(int position) {
		return communitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflation and findViewById run only when no recycled view is supplied; a recycled view
		// gets its holder back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_community_fragment, null);
			holder.mTitle = (TextView)convertView.findViewById(R.id.msg_title);
			holder.mType = (FancyTextView)convertView.findViewById(R.id.msg_type);
			holder.mContent = (TextView)convertView.findViewById(R.id.msg_content);
			holder.mTime = (TextView)convertView.findViewById(R.id.msg_time);
			holder.mUserName = (TextView)convertView.findViewById(R.id.msg_username);
			holder.mPraiseCount = (TextView)convertView.findViewById(R.id.msg_zan_num);
			holder.mCommentCount = (TextView)convertView.findViewById(R.id.msg_comment_num);
			holder.mImg = (ImageView)convertView.findViewById(R.id.msg_img);
			holder.mBottomLine = (TextView)convertView.findViewById(R.id.item_bottom);
			holder.voiceFL = (FrameLayout)convertView.findViewById(R.id.voice_lin);
			holder.voiceTimeTv = (TextView)convertView.findViewById(R.id.voice_time_txt);
			holder.voiceImg = (ImageView)convertView.findViewById(R.id.voice_img);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		final Community community = getItem(position);
		if (community != null) {
			String tagName = community.getTagName();
			// Every visibility below is set in both branches because a recycled row would
			// otherwise keep the previous item's state.
			if (TextUtils.isEmpty(tagName)) {
				holder.mType.setVisibility(View.GONE);
			}else {
				holder.mType.setVisibility(View.VISIBLE);
				holder.mType.setText(tagName);
			}
			holder.mTitle.setText(community.getTitle());
			holder.mContent.setText(Html.fromHtml(community.getSummary()));
			// posted is in seconds, and Date needs milliseconds; multiplying by 1000L keeps the
			// product in long arithmetic.
			Date date = new Date(community.getPosted() * 1000L);
			int interTime = mConvert.getGapCount(date, new Date());
			// A gap count of 0 selects the getTimeDetails text; any other gap selects
			// getMarkDetailsByDate.
			if (interTime == 0) {
				holder.mTime.setText(mConvert.getTimeDetails(date));
			}else {
				holder.mTime.setText(mConvert.getMarkDetailsByDate(date));
			}
			holder.mUserName.setText(community.getOwner());
			//image
			String picture = community.getPicture();
			if (!TextUtils.isEmpty(picture)) {
				holder.mImg.setVisibility(View.VISIBLE);
				imageLoader.displayImage(picture, holder.mImg, displayImageOptions);
			}else {
				holder.mImg.setVisibility(View.GONE);
			}
			//voice
			String audio = community.getAudio();
			if (TextUtils.isEmpty(audio)) {
				holder.voiceFL.setVisibility(View.GONE);
			}else {
				holder.voiceFL.setVisibility(View.VISIBLE);
				String playTime = community.getPlayTime();
				// The play time is derived from the duration once, then stored on the item so
				// later binds reuse the string.
				if (TextUtils.isEmpty(playTime)) {
					playTime = Utils.getPlayTimeByMil(community.getDuration());
					community.setPlayTime(playTime);
				}
				holder.voiceTimeTv.setText(playTime);
				
				
				// Copied into a final local so the click listener refers to this row's icon as
				// bound now.
				final ImageView voiceImg = holder.voiceImg;
				holder.voiceFL.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (communityVoicePlayItemClick != null) {
							// type is set to 1 before notifying the listener, so the next getView
							// of the current row draws the loading animation. The last argument
							// tells the listener whether the clicked row is already current.
							type = 1;
							communityVoicePlayItemClick.onItemClick(voiceImg, community.getAudio(), position, 
									currentItem == position ? true : false);
						}
					}
				});
                // A stored width of 0 means it has not been computed yet. The computed width is
                // cached on the item.
                int width = community.getPerWidth();
                if (width == 0) {
                    width = Utils.getCommunityVoiceWidth(this.maxWidth, this.minWidth, community.getDuration(),perMillisecondWidth);
                    community.setPerWidth(width);
                }
                // The cast requires the voice bar's parent in item_community_fragment to be a
                // RelativeLayout; any other parent throws ClassCastException.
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
				// Rows other than the current one are reset to the idle icon, which clears an
				// animation left on a recycled view.
				stopAnim(holder.voiceImg);
			}
			
			holder.mPraiseCount.setText(community.getLiked());
			holder.mCommentCount.setText(community.getReplied());
			
		}
		// The divider is hidden only on the last row, and is made visible again on other rows
		// because views are recycled.
		if (position == getCount()-1) {
			holder.mBottomLine.setVisibility(View.GONE);
		}else {
			holder.mBottomLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView mTitle;
		FancyTextView mType;//标签
		TextView mContent;
		TextView mTime;
		TextView mUserName;
		TextView mPraiseCount;
		TextView mCommentCount;
		ImageView mImg;
		TextView mBottomLine;
		//voice
		FrameLayout voiceFL;
		TextView voiceTimeTv;
		ImageView voiceImg;
	}
	
	//播放声音的按钮点击事件
	public void setCommunityVoicePlayItemClick(CommunityVoicePlayItemClick communityVoicePlayItemClick) {
		this.communityVoicePlayItemClick = communityVoicePlayItemClick;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	public void setCurrentItem(int currentItem) {
		this.currentItem = currentItem;
	}
	
	/**
	 * Sets type to 2 even when the view is null, so the next getView of the current row draws the
	 * play animation. The drawable resource must be an AnimationDrawable for the cast to succeed.
	 */
	public void startPlayAnim(ImageView playImg){
    	type = 2;
    	if (playImg != null) {
    		playImg.setImageResource(R.drawable.community_horn_anim);
			AnimationDrawable animationDrawable = (AnimationDrawable) playImg.getDrawable();
			animationDrawable.start();
		}
    }
    
    /**
     * Sets type to 1 even when the view is null, so the current row keeps the loading animation on
     * later binds.
     */
    public void startLoadingAnim(ImageView loadingImg){
    	type = 1;
		if (loadingImg != null) {
			loadingImg.setImageResource(R.drawable.common_loading3);
			AnimationDrawable animationDrawable = (AnimationDrawable) loadingImg.getDrawable();
			animationDrawable.start();
		}
    }
    
    /**
     * Leaves type unchanged. Replacing the drawable with the static volume icon is what ends the
     * visible animation.
     */
    public void stopAnim(ImageView img){
		if (img != null) {
			img.setImageResource(R.drawable.icon_volume_3);
		}
    }

}
