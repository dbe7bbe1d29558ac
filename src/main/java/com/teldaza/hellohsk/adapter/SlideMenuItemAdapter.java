/*
 * Builds each slide-menu row from a SlideMenuItem: an optional 24 dp icon, the text, an id and
 * level on the container, a left indent for items whose level is not 1, and a numbered badge when
 * there are new messages. A fresh row is inflated on every call and convertView is ignored, so the
 * badge view added to the container never piles up on reused rows.
 */
package com.teldaza.hellohsk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.pojo.SlideMenuItem;
import com.teldaza.hellohsk.utils.Utils;

import java.util.List;

public class SlideMenuItemAdapter extends ArrayAdapter<SlideMenuItem> {

	public SlideMenuItemAdapter(Context context, int resourceId, List<SlideMenuItem> menuItems) {
		super(context, resourceId, menuItems);
	}

	@SuppressLint({ "ViewHolder", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlideMenuItem menuItem = getItem(position);
		
		View view = LayoutInflater.from(getContext()).inflate(R.layout.lv_drawer_menu, null, false);
		TextView msg = (TextView) view.findViewById(R.id.menu_item);
		
		float density = Utils.getDensity(getContext());
		//设置图标
		if (menuItem.getIcon() != 0) {
			Drawable img = getContext().getResources().getDrawable(menuItem.getIcon());
			// Bounds must be set explicitly because setCompoundDrawables, unlike its
			// WithIntrinsicBounds variant, draws the drawable at its own bounds.
			img.setBounds(0, 0, Utils.dp2px(density, 24), Utils.dp2px(density, 24));
			msg.setCompoundDrawables(img, null, null, null);
		}
		//设置文本
		msg.setText(menuItem.getText());
		
		//设置容器
		LinearLayout menuContainer = (LinearLayout) view.findViewById(R.id.menu_item_container);
		// An id of 0 keeps the container id from the layout.
		if (menuItem.getId() != 0) menuContainer.setId(menuItem.getId());
		if (menuItem.getLevel() == 1) {
			menuContainer.setClickable(false);
		} else {
			//如果该条目为二级条目，则向右缩进
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(msg.getLayoutParams());
			lp.setMargins(Utils.dp2px(density, 24), 0, 0, 0);
			msg.setLayoutParams(lp);
		}
		// The level travels with the container under R.id.tag_one, so a handler given the
		// container can tell level-1 rows from the rest.
		menuContainer.setTag(R.id.tag_one, menuItem.getLevel());
		
		//设置新消息提示
		if (menuItem.getNewMsgCount() > 0) {
			// The badge is a 28 dp square with a 28 dp left margin, appended as the container's
			// last child.
			LinearLayout.LayoutParams lpCount = new LinearLayout.LayoutParams(Utils.dp2px(density, 28), Utils.dp2px(density, 28));
			lpCount.setMargins(Utils.dp2px(density, 28), 0, 0, 0);
			TextView textView = new TextView(getContext());
			textView.setLayoutParams(lpCount);
			textView.setBackgroundResource(R.drawable.ic_new_msg);
			textView.setTextColor(getContext().getResources().getColor(R.color.white));
			textView.setGravity(Gravity.CENTER_HORIZONTAL);
			textView.setText("" + menuItem.getNewMsgCount());
			menuContainer.addView(textView);
		}
		return view;
	}
}
