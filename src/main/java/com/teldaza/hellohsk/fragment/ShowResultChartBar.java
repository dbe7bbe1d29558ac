/*
 * Popup bar that, when tapped, asks the owning LessonDetailActivity to show the result chart and
 * then closes itself. It wraps its inflated layout, can take focus, uses a custom show animation,
 * and has a mostly transparent background.
 */
package com.teldaza.hellohsk.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;

public class ShowResultChartBar extends PopupWindow {

	private View barView;

	public ShowResultChartBar(final LessonDetailActivity context) {
		super(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		barView = inflater.inflate(R.layout.practice_show_result_bar, null);
		setContentView(barView);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.anim_show_chart_bar);
		// Alpha runs from 0 to 255, so 35 leaves the background about 14% opaque.
		getBackground().setAlpha(35);
		barView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing right after opening the chart keeps the bar from staying on screen
				// over it.
				context.showResultChart(v);
				dismiss();
			}
		});
	}
}
