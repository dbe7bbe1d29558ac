/*
 * Binds Lesson rows showing the name, the second-language title and a round start button. The
 * button's text tells whether the lesson's id is in the folders list of downloaded lessons. The
 * button carries the lesson's folder path and id as tags. A horizontal swipe on a downloaded row
 * swaps the start button for a delete button, with the touch start point kept in adapter fields
 * shared by all rows.
 */
package com.teldaza.hellohsk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.custom.RoundProgressBar;
import com.teldaza.hellohsk.pojo.Lesson;
import com.teldaza.hellohsk.utils.Utils;

import java.io.File;
import java.util.List;

public class LessonArrayAdapter extends ArrayAdapter<Lesson> {
	/**
	 * Touch-down coordinates, shared by every row's listener and overwritten on each new press;
	 * only historicX is read when the finger lifts.
	 */
	float historicX = Float.NaN, historicY = Float.NaN;
	/**
	 * Minimum horizontal travel, in the touch event's pixel coordinates, for a lift to count as a
	 * swipe.
	 */
	static final int MIN_SWIPE_DISTANCE = 28;

	private String parentFolder;
	private List<String> folders;

	public LessonArrayAdapter(Context context, int resource, List<Lesson> list, String _parentF, List<String> _folders) {
		super(context, resource, list);
		parentFolder = _parentF;
		folders = _folders;
	}

	@SuppressLint({ "ClickableViewAccessibility", "InflateParams" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		final Lesson lesson = getItem(position);
		if (lesson != null) {
			final boolean downloadAlready = folders.contains(lesson.getOid());
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.lv_lesson_item, null);
				LessonItem item = new LessonItem();
				item.itemTitle = (TextView) convertView.findViewById(R.id.lv_lesson_item_title);
				item.startButton = (RoundProgressBar) convertView.findViewById(R.id.lv_lesson_item_start_btn);
				item.langSecond = (TextView) convertView.findViewById(R.id.lv_lesson_item_sub_title);
				convertView.setTag(item);
			}
			// For example, a parentFolder of "/data/x" and an oid of "L1" give "/data/x/L1".
			final String childPath = parentFolder + File.separator + lesson.getOid();
			final String secondLang = Utils.getSecondLang(getContext(), lesson);

			LessonItem item = (LessonItem) convertView.getTag();
			item.itemTitle.setText(lesson.getName());
			item.itemTitle.setTag(R.id.tag_one, lesson.getName() + "\n" + secondLang);
			item.startButton.setTag(R.id.tag_one, childPath);
			item.startButton.setTag(R.id.tag_two, lesson.getOid());
			item.langSecond.setText(secondLang);
			convertView.findViewById(R.id.lv_lesson_item_del_btn).setVisibility(View.GONE);
			item.startButton.setVisibility(View.VISIBLE);
			if (downloadAlready) {
				item.startButton.setText(getContext().getString(R.string.start_btn_text));
				// tag_three is written only for downloaded lessons, alongside the path in tag_one
				// and the id in tag_two.
				item.startButton.setTag(R.id.tag_three, lesson.getOid());
			} else {
				item.startButton.setText("Down");
				item.startButton.setTag(R.id.tag_three, null);
			}

			// a horizontal swipe on a downloaded lesson toggles its delete button
			convertView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false on the down event leaves it to the row's own click handling.
					// Returning true after a swipe consumes the lift, so no click follows it.
					boolean isSlide = false;
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						historicX = event.getX();
						historicY = event.getY();
						break;
					case MotionEvent.ACTION_UP:
						if (downloadAlready && Math.abs(event.getX() - historicX) > MIN_SWIPE_DISTANCE) {
							slideAnimation(v);
							isSlide = true;
						}
						break;
					default:
						break;
					}
					return isSlide;
				}
			});

			// Setting a click listener makes the row clickable, so it consumes the down event and
			// keeps receiving the rest of the touch sequence, which lets the lift reach the swipe
			// check above.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			itemView = convertView;
		}
		return itemView;
	}

	/**
	 * Toggles two views: a visible delete button is hidden and the start button shown, otherwise
	 * the reverse. Nothing is animated.
	 */
	private void slideAnimation(View v) {
		View delBtnView = v.findViewById(R.id.lv_lesson_item_del_btn);
		if (delBtnView.getVisibility() == View.VISIBLE) {
			delBtnView.setVisibility(View.GONE);
			v.findViewById(R.id.lv_lesson_item_start_btn).setVisibility(View.VISIBLE);
		} else {
			delBtnView.setVisibility(View.VISIBLE);
			v.findViewById(R.id.lv_lesson_item_start_btn).setVisibility(View.GONE);
		}
	}

	private class LessonItem {
		public RoundProgressBar startButton;
		public TextView itemTitle;
		public TextView langSecond;
	}
}
