/*
 * Binds CommunityCategory entries into cells, each with a circular icon loaded through
 * ImageLoader, a title and an optional count badge. The icon size is fixed once in the
 * constructor, and a click on the icon is forwarded to OnItemClickListener with the item position.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.CircleImageView;
import com.teldaza.hellohsk.interfaces.OnItemClickListener;
import com.teldaza.hellohsk.pojo.CommunityCategory;
import com.teldaza.hellohsk.utils.ImageLoderUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class CommunityCategoryAdapter extends BaseAdapter {

	private Context context;
	private List<CommunityCategory> communityCategories;
	private ImageLoader imageLoader;
	private DisplayImageOptions mOptions;
	private int width = 0;
	private OnItemClickListener onItemClickListener;
	
	public CommunityCategoryAdapter(Context context, List<CommunityCategory> communityCategories) {
		this.context = context;
		this.communityCategories = communityCategories;
		this.imageLoader = MyApplication.getInstance().getImageLoader();
		mOptions = ImageLoderUtil.getImageOptions(R.drawable.list_default_img);
		// The square icon side is a quarter of the screen width left after 125dp, using integer
		// division. For example, a 1080px screen at density 3 loses 375px, and (1080 - 375) / 4 =
		// 176px.
		width = (Utils.getWidthPx(context) - Utils.dp2px(125))/4;
	}
	
	@Override
	public int getCount() {
		return communityCategories.size();
	}

	@Override
	public CommunityCategory getItem(int position) {
		return communityCategories.get(position);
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_community_category, null);
			holder.categoryImg = (CircleImageView)convertView.findViewById(R.id.category_img);
			holder.categoryTitle = (TextView)convertView.findViewById(R.id.category_name);
			holder.categoryNum = (TextView)convertView.findViewById(R.id.category_num);
			// The layout params are set only at inflation; recycled cells keep them because width
			// never changes.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			holder.categoryImg.setLayoutParams(params);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		final CommunityCategory communityCategory = getItem(position);
		if (communityCategory != null) {
			imageLoader.displayImage(communityCategory.getIcon(), 
					holder.categoryImg, mOptions);
			holder.categoryTitle.setText(communityCategory.getTitle());
			int qty = communityCategory.getQuantity();
			// The badge appears only for a positive quantity; zero or a negative quantity hides
			// it.
			if (qty > 0) {
				holder.categoryNum.setVisibility(View.VISIBLE);
				// The int is turned into a String so that setText does not treat it as a string
				// resource id.
				holder.categoryNum.setText(""+communityCategory.getQuantity());
			}else {
				holder.categoryNum.setVisibility(View.GONE);
			}
			// The listener is reattached on every bind so the captured position matches the item
			// now shown in a recycled cell.
			holder.categoryImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null) {
						// The second argument is always 0 here.
						onItemClickListener.onItemClick(position,0);
					}
				}
			});
		}
		return convertView;
	}

	class ViewHolder {
		CircleImageView categoryImg;
		TextView categoryTitle;
		TextView categoryNum;
	}

	public OnItemClickListener getOnItemClickListener() {
		return onItemClickListener;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
}
