/*
 * Feeds a list of AppCommend items to a list or grid, one row per item, with recycled rows. Each
 * icon loads through the application's shared image loader with a placeholder drawable. setList
 * swaps the whole list and redraws the rows.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.pojo.AppCommend;
import com.teldaza.hellohsk.utils.ImageLoderUtil;

import java.util.ArrayList;
import java.util.List;

/** The recommended apps: icon, name and description. */
public class AppRecommendAdapter extends BaseAdapter {
	private final Context context;
	/**
	 * Built once per adapter, so every row shares the same placeholder options.
	 */
	private final DisplayImageOptions options = ImageLoderUtil.getImageOptions(R.drawable.list_default_img);
	private List<AppCommend> list = new ArrayList<AppCommend>();

	public AppRecommendAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<AppCommend> list) {
		// The caller's list is kept, not copied, so later changes to it show only after another
		// notifyDataSetChanged; it must not be null, since getCount calls size on it.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AppCommend getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; icon, name and description are all set again below, so
		// nothing from its previous item stays.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_app_recommend, parent, false);
		}
		AppCommend app = getItem(position);
		MyApplication.getInstance().getImageLoader().displayImage(app.getAppIcoURL(),
				(ImageView) convertView.findViewById(R.id.app_icon), options);
		((TextView) convertView.findViewById(R.id.app_name)).setText(app.getAppName());
		((TextView) convertView.findViewById(R.id.app_description)).setText(app.getAppDescription());
		return convertView;
	}
}
