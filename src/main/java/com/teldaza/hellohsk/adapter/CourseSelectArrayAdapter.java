/*
 * Renders each Organization as a course card: a progress bar with a whole-number percentage once
 * progress is above zero, otherwise a start label, plus a flag icon and a background image picked
 * by the organization's type. Row views are reused through a CourseItem holder kept in the row's
 * tag. Background bitmaps go through the application's shared ImageLoader, with display options
 * built once in the constructor and reused for every row.
 */
package com.teldaza.hellohsk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.FancyTextView;
import com.teldaza.hellohsk.pojo.Organization;
import com.teldaza.hellohsk.utils.ImageLoderUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

@SuppressLint("InflateParams")
public class CourseSelectArrayAdapter extends ArrayAdapter<Organization> {

	private Context context;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;

	public CourseSelectArrayAdapter(Context context, int resource, List<Organization> organizations) {
		super(context, resource, organizations);
		this.context = context;
		// Loader and options are fetched once here, so every card shares the same loader and the
		// options built around bg_listening.
		mImageLoader = MyApplication.getInstance().getImageLoader();
		mOptions = ImageLoderUtil.getImageDisOptions(R.drawable.bg_listening);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Stays null, and is returned as null, when the item at this position is null.
		View itemView = null;
		Organization org = getItem(position);
		if (org != null) {
			CourseItem item;
			if (convertView == null) {
				item = new CourseItem();
				convertView = LayoutInflater.from(context).inflate(R.layout.item_courseselect_course, null);
				item.itemName = (TextView) convertView.findViewById(R.id.item_name);
				item.mProgressRel = (RelativeLayout) convertView.findViewById(R.id.progress_rel);
				item.mProgress = (ProgressBar) convertView.findViewById(R.id.course_progress);
				item.mStartTv = (FancyTextView) convertView.findViewById(R.id.start_tv);
				item.mProgressTv = (TextView) convertView.findViewById(R.id.course_progress_tv);
				item.mFlagImg = (ImageView) convertView.findViewById(R.id.course_name_img);
				item.mItemBg = (ImageView) convertView.findViewById(R.id.item_course_bg);
				convertView.setTag(item);
			}
			// The tag is set right after inflation above, so this check only matters for a
			// recycled view that arrives without a CourseItem tag; such a view is returned without
			// being bound.
			Object obj = convertView.getTag();
			if (obj != null) {
				item = (CourseItem) convertView.getTag();
				double progress = org.getProgress();
				int prec;
				// Worked examples: 45.7 shows 45 and 99.5 shows 99. A value of 0.3 shows 1, so a
				// started course never reads 0%. A value of 0 or below hides the bar and shows the
				// start label instead.
				if (progress > 0) {
					if (progress < 100 && progress > 99) {
						prec = 99;
					} else if (progress < 1 && progress > 0) {
						prec = 1;
					} else {
						prec = (int) progress;
					}
					item.mStartTv.setVisibility(View.GONE);
					item.mProgressRel.setVisibility(View.VISIBLE);
					item.mProgress.setProgress(prec);
					item.mProgressTv.setText(prec + "%");
				} else {
					item.mStartTv.setVisibility(View.VISIBLE);
					item.mProgressRel.setVisibility(View.GONE);
				}
				int type = org.getType();
				switch (type) {
				case 0:
					item.mFlagImg.setImageResource(R.drawable.tingli_flag_img);
					mImageLoader.displayImage(
							"drawable://" + R.drawable.bg_listening, 
							item.mItemBg, 
							mOptions);
					break;
				case 1:
					item.mFlagImg.setImageResource(R.drawable.yuedu_flag_img);
					mImageLoader.displayImage(
							"drawable://" + R.drawable.bg_reading,
							item.mItemBg,
							mOptions);
					break;
				case 2:
					item.mFlagImg.setImageResource(R.drawable.write_flag_img);
					mImageLoader.displayImage(
							"drawable://" + R.drawable.bg_writing,
							item.mItemBg,
							mOptions);
					break;
				default:
					break;
				}
				// The type, second name and organization id are stored as keyed tags on the name
				// view, so code that is handed only this view can tell which course the row shows.
				item.itemName.setTag(R.id.tag_course_folder, type);
				item.itemName.setTag(R.id.tag_course_name, org.getSecondName());
				item.itemName.setTag(R.id.tag_one, org.getOrganzationID());
				item.itemName.setText(org.getSecondName());
			}
			itemView = convertView;
		}
		return itemView;
	}

	/**
	 * Holds the row's child views, filled once per inflated row so later binds skip findViewById.
	 */
	private class CourseItem {
		ImageView mFlagImg;
		ImageView mItemBg;
		FancyTextView mStartTv;
		ProgressBar mProgress;
		TextView mProgressTv;
		TextView itemName;
		RelativeLayout mProgressRel;
	}
}
