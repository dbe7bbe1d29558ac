/*
 * Lists Course entries; each row shows a number, the course name and its second-language name, and
 * a grid of the course's lessons backed by a fresh LessonsItemAdapter. Grid clicks and long clicks
 * go to one LessonsAdapterItem listener with both the course position and the lesson position. The
 * unlock flag is handed to every lesson grid as it is built.
 */
package com.teldaza.hellohsk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.custom.NoScrollGridView;
import com.teldaza.hellohsk.pojo.Course;
import com.teldaza.hellohsk.pojo.Lesson;
import com.teldaza.hellohsk.utils.Utils;

import java.util.List;

public class LessonsAdapter extends ArrayAdapter<Course> {

	private LessonsAdapterItem mLessonAdapteItem;
	/**
	 * Read only when a row is bound, so a change made through setUnlock reaches a row the next
	 * time getView runs for it.
	 */
	private boolean unlock;

	public LessonsAdapter(Context context, int resource, List<Course> objects) {
		super(context, resource, objects);
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int coursePosition, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_lessons, null);
			mHolder.mTitle = (TextView) convertView.findViewById(R.id.item_lessons_title);
			mHolder.mLessonGv = (NoScrollGridView) convertView.findViewById(R.id.item_lessons_gv);
			mHolder.mSecondTitle = (TextView) convertView.findViewById(R.id.item_lessons_second_title);
			mHolder.mNumTxt = (TextView) convertView.findViewById(R.id.num_txt);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		Course course = getItem(coursePosition);
		if (course != null) {
			// The integer addition runs before the string join, so position 0 shows "1: ".
			mHolder.mNumTxt.setText(coursePosition + 1 + ": ");
			// Joining with "" turns a null name into the text "null" instead of throwing.
			mHolder.mTitle.setText("" + course.getName());
			mHolder.mSecondTitle.setText(Utils.getSecondLang(getContext(), course));
			List<Lesson> lessons = course.getLessons();
			if (lessons != null && lessons.size() > 0) {
				// A new adapter is built on every bind, so the grid shows this course's lessons
				// and the unlock value current at bind time.
				LessonsItemAdapter mAdapter = new LessonsItemAdapter(
						getContext(), 
						R.layout.item_lessons_adapter, 
						lessons, 
						unlock);
				mHolder.mLessonGv.setAdapter(mAdapter);
				mHolder.mLessonGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// Clicks are dropped while no listener is set. The captured coursePosition
						// tells the listener which course's grid was tapped.
						if (mLessonAdapteItem != null) {
							mLessonAdapteItem.onItemClick(coursePosition, position, view);
						}
					}
				});
				mHolder.mLessonGv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
						if (mLessonAdapteItem != null) {
							mLessonAdapteItem.onItemLongClick(coursePosition, position, view);
						}
						// The long press is always consumed, even with no listener, so the grid
						// does not also report a click for it.
						return true;
					}
				});
			} else {
				mHolder.mLessonGv.setAdapter(null);
			}
		}
		return convertView;
	}
	
	public boolean isUnlock() {
		return unlock;
	}

	public void setUnlock(boolean unlock) {
		this.unlock = unlock;
	}

	public void setOnLessonAdapterItemClick(LessonsAdapterItem lessonAdapteItem) {
		this.mLessonAdapteItem = lessonAdapteItem;
	}

	class ViewHolder {
		TextView mTitle;
		NoScrollGridView mLessonGv;
		TextView mSecondTitle;
		TextView mNumTxt;
	}

	/**
	 * Callback for lessons tapped or long-pressed inside a course's grid; lessonPosition indexes
	 * that course's getLessons list.
	 */
	public interface LessonsAdapterItem {
		public void onItemClick(int coursePosition, int lessonPosition, View view);

		public void onItemLongClick(int coursePosition, int lessonPosition, View view);
	}
}
