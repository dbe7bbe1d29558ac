/*
 * Shows each Course in a ListView row as its name plus a second-language subtitle from
 * Utils.getSecondLang. The title view also carries the course oid, name and organization ID as
 * keyed tags, which can be read back from the view.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.pojo.Course;
import com.teldaza.hellohsk.utils.Utils;

import java.util.List;

/**
 * Course item adapter for listview with folder item.
 */
public class CourseArrayAdapter extends ArrayAdapter<Course> {
	
	public CourseArrayAdapter(Context context, int resource, List<Course> data) {
		super(context, resource, data);
	}
	
	private class CourseItem {
		TextView itemTitle;
		TextView secondTitle;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Course item = this.getItem(position);
		// A null item yields a null view instead of a row.
		if (item == null) return null;
		if (convertView == null) {
			final CourseItem holder = new CourseItem();
			convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.lv_course_item, null);
			holder.itemTitle = (TextView)convertView.findViewById(R.id.lv_course_item_title);
			holder.secondTitle = (TextView)convertView.findViewById(R.id.lv_course_item_sub_title);
			convertView.setTag(holder);
		}
		// Only views carrying a holder in their tag are filled; a view without one is returned
		// unchanged.
		final Object tag = convertView.getTag();
		if (tag != null) {
			final CourseItem holder = (CourseItem)convertView.getTag();
			// Tags are keyed by resource ids so the three values can sit on the same view without
			// overwriting each other.
			holder.itemTitle.setTag(R.id.tag_course_folder, item.getOid());
			holder.itemTitle.setTag(R.id.tag_course_name, item.getName());
			holder.itemTitle.setTag(R.id.tag_one, item.getOrganizationID());
			holder.itemTitle.setText(item.getName());
			holder.secondTitle.setText(Utils.getSecondLang(this.getContext(), item));
		}
		return convertView;
	}
}
