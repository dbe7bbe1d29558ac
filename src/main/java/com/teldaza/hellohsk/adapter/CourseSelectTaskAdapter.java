/*
 * Shows a list of TaskPo entries as rows with a title and a description. It inflates
 * item_courseselect_task only when no recycled row is supplied and keeps the looked-up text views
 * in a ViewHolder stored in the row's tag.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.pojo.TaskPo;

import java.util.List;

public class CourseSelectTaskAdapter extends BaseAdapter {
	private List<TaskPo> taskPos = null;
	private LayoutInflater inflater;

	public CourseSelectTaskAdapter(Context ctx, List<TaskPo> taskPos) {
		this.taskPos = taskPos;
		this.inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		return taskPos.size();
	}

	/**
	 * Reads straight from the list passed to the constructor, which is kept as given, so a
	 * position outside 0..size-1 throws IndexOutOfBoundsException.
	 */
	public Object getItem(int position) {
		return taskPos.get(position);
	}

	public long getItemId(int position) {
		// The id is simply the position, so it is not stable if the list is reordered.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_courseselect_task, null);
			mHolder.mTitle = (TextView) convertView.findViewById(R.id.task_title_tv);
			mHolder.mDescription = (TextView) convertView.findViewById(R.id.task_description_tv);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		TaskPo taskPo = taskPos.get(position);
		mHolder.mTitle.setText(taskPo.getTitle());
		mHolder.mDescription.setText(taskPo.getDescription());
		return convertView;
	}

	class ViewHolder {
		TextView mTitle;
		TextView mDescription;
	}
}
