/*
 * Shows MessageList entries as rows with a title, an HTML-rendered summary, a coloured type label,
 * an icon loaded by URL and a posted time. Messages with viewed 0 get black title and time text,
 * others gray, and the label colour follows the type string. When the stored preference to disable
 * hardware acceleration is on, each bound row's views are moved to software layers before binding.
 * Date formatting goes through one DateConvert instance shared by all rows.
 */
package com.teldaza.hellohsk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.FancyTextView;
import com.teldaza.hellohsk.pojo.MessageList;
import com.teldaza.hellohsk.utils.DateConvert;
import com.teldaza.hellohsk.utils.ImageLoderUtil;
import com.teldaza.hellohsk.utils.SystemPreferenceUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

@SuppressLint("InlinedApi")
public class MessageListActAdapter extends BaseAdapter {
	private List<MessageList> msgLists = null;
	private Context ctx;
	private ImageLoader mLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Read once from shared preferences in the constructor, so changing the preference affects
	 * only adapters created afterwards.
	 */
	private boolean disableHardAccelerated;
	private DateConvert mConvert;

	public MessageListActAdapter(Context ctx, List<MessageList> msgLists) {
		this.msgLists = msgLists;
		this.ctx = ctx;
		mLoader = MyApplication.getInstance().getImageLoader();
		mOptions = ImageLoderUtil.getImageOptions(R.drawable.default_persion_img);
		this.disableHardAccelerated = SystemPreferenceUtils.getSharedPreferences(ctx,
				"pref_disable_hardware_accelerated_key", false);
		mConvert = new DateConvert();
	}

	public int getCount() {
		return msgLists.size();
	}

	/**
	 * Typed return so callers get a MessageList without casting; a position outside the list
	 * throws from the list itself.
	 */
	public MessageList getItem(int position) {
		return msgLists.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_message_list, null);
			mHolder.mTitle = (TextView) convertView.findViewById(R.id.msg_title);
			mHolder.mDescription = (TextView) convertView.findViewById(R.id.msg_description);
			mHolder.mTime = (TextView) convertView.findViewById(R.id.msg_time);
			mHolder.mType = (FancyTextView) convertView.findViewById(R.id.msg_type);
			mHolder.mImg = (ImageView) convertView.findViewById(R.id.msg_img);
			mHolder.mMsgRel = (RelativeLayout) convertView.findViewById(R.id.msg_rel);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// The holder comes either from a fresh inflation or from the row's tag, so this check only
		// skips binding for a recycled view without a holder.
		if (mHolder != null) {
			configLayerType(mHolder);
			MessageList msgList = getItem(position);
			if (msgList != null) {
				if (msgList.getViewed() == 0) {
					mHolder.mTitle.setTextColor(ctx.getResources().getColor(R.color.black));
					mHolder.mTime.setTextColor(ctx.getResources().getColor(R.color.black));
				} else {
					mHolder.mTitle.setTextColor(ctx.getResources().getColor(R.color.gray));
					mHolder.mTime.setTextColor(ctx.getResources().getColor(R.color.gray));
				}
				String type = msgList.getType();
				// "system" gives red, "friend" green and any other value letter_color_opacity.
				// equals is called on the type itself, so a message must carry a non-null type.
				if (type.equals("system")) {
					mHolder.mType.setBackgroundColor(ctx.getResources().getColor(R.color.red));
				} else if (type.equals("friend")) {
					mHolder.mType.setBackgroundColor(ctx.getResources().getColor(R.color.green));
				} else {
					mHolder.mType.setBackgroundColor(ctx.getResources().getColor(R.color.letter_color_opacity));
				}
				mHolder.mTitle.setText(msgList.getTitle());
				// The summary is parsed as HTML, so markup in it is rendered as styled text rather
				// than shown literally.
				mHolder.mDescription.setText(Html.fromHtml(msgList.getSummary()));
				mHolder.mType.setText(msgList.getTypeName());
				// Loaded asynchronously by the shared loader, using the options built from
				// default_persion_img in the constructor.
				mLoader.displayImage(msgList.getIcon(), mHolder.mImg, mOptions);

				// posted is in seconds; same-day messages show the time, older ones the date
				Date date = new Date(msgList.getPosted() * 1000L);
				// A new "now" is taken for each row bound, so every row is compared against the
				// moment it was bound.
				Date today = new Date();
				int interTime = mConvert.getGapCount(date, today);
				if (interTime == 0) {
					mHolder.mTime.setText(mConvert.getTimeDetails(date));
				} else {
					mHolder.mTime.setText(mConvert.getMarkDetailsByDate(date));
				}
			}
		}
		return convertView;
	}

	@SuppressLint("NewApi")
	private void configLayerType(ViewHolder mHolder) {
		if (disableHardAccelerated) {
			int currentWidgetLayerType = mHolder.mTitle.getLayerType();
			if (View.LAYER_TYPE_SOFTWARE != currentWidgetLayerType) {
				mHolder.mTitle.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				if (mHolder.mType != null) {
					mHolder.mType.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				if (mHolder.mTime != null) {
					mHolder.mTime.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				if (mHolder.mDescription != null) {
					mHolder.mDescription.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
				if (mHolder.mImg != null) {
					mHolder.mImg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				}
			}
		}
	}

	/**
	 * Holds the row views found at inflation, stored in the row's tag for reuse.
	 */
	class ViewHolder {
		TextView mTitle;
		TextView mDescription;
		TextView mTime;
		FancyTextView mType;
		ImageView mImg;
		RelativeLayout mMsgRel;
	}
}
