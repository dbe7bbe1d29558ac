/*
 * Deprecated dialog that lays out one round progress button per group of a lesson's topics, each
 * labelled with the topic range it covers. Tapping a button asks LessonDetailActivity to show that
 * group and closes the dialog. showGrouProgress later fills each button from per-group counts, so
 * it needs the dialog's view to have been built first.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.custom.FlowLayout;
import com.teldaza.hellohsk.custom.RoundProgressBar;
import com.teldaza.hellohsk.pojo.TopicGroup;
import com.teldaza.hellohsk.utils.Utils;

import java.util.Map;

@Deprecated
public class TopicGroupsFragment extends DialogFragment {
	private FlowLayout groupContainer;

	@Override
	@SuppressLint("InflateParams")
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
				new ContextThemeWrapper(getActivity(),
						R.style.holo_light_dialog));
		View view = getActivity().getLayoutInflater().inflate(
				R.layout.topic_groups, null);
		fillView(view);
		AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setView(view, 0, 0, 0, 0);
		return alertDialog;
	}

	private void fillView(View view) {
		Bundle bundle = getArguments();
		String lessonId = bundle.getString("lessonId");
		// The argument key is spelled "topiCount" and must match the caller's key exactly.
		int topicCount = bundle.getInt("topiCount");
		int groupCount = Utils.getGroupCount(topicCount);
		groupContainer = (FlowLayout) view
				.findViewById(R.id.topic_group_container);
		float density = Utils.getDensity(getActivity());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				Utils.dp2px(density, 60), Utils.dp2px(density, 60));
		int fontSizeInPx = Utils.sp2px(density, 16);

		for (int i = 0; i < groupCount; i++) {
		    RoundProgressBar groupItem = new RoundProgressBar(getActivity());
			groupItem.setTag(R.id.tag_one, lessonId);
			// The 1-based group number is kept in a tag, read back by the click listener and
			// showGrouProgress.
			groupItem.setTag(R.id.tag_two, i + 1);
			groupItem.setLayoutParams(lp);

			StringBuffer text = new StringBuffer();
			// If TOPICS_PER_GROUP were 10 with 25 topics in three groups, the labels would be
			// "1-10", "11-20" and "21-25"; only the last group ends at topicCount.
			text.append(i * Utils.TOPICS_PER_GROUP + 1).append("-")
					.append(i < groupCount - 1 ? (i + 1) * Utils.TOPICS_PER_GROUP : topicCount);
			groupItem.setText(text.toString());
			groupItem.setTextSize(fontSizeInPx);
			groupItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((LessonDetailActivity) getActivity()).showGroup(
							Integer.parseInt(v.getTag(R.id.tag_two).toString()),
							false);
					TopicGroupsFragment.this.dismiss();
				}
			});
			groupContainer.addView(groupItem);
		}
	}

	@Override
	public void onResume() {
	    super.onResume();
	}
	
	public void showGrouProgress(Map<Integer, TopicGroup> groups) {
		// groupContainer is set in fillView, so calling this before the dialog is created throws.
		for (int i = 0; i < groupContainer.getChildCount(); i++) {
			RoundProgressBar groupView = (RoundProgressBar) groupContainer.getChildAt(i);
			int groupId = Integer.parseInt(groupView.getTag(R.id.tag_two)
					.toString());
			TopicGroup topicGroup = groups.get(groupId);
			// Groups with no entry or a total of zero keep their current progress, which also
			// avoids dividing by zero.
			if (topicGroup != null && topicGroup.total != 0) {
				// 7 finished of 20 gives 35 percent; the cast truncates toward zero.
				groupView.setProgress((int)((0.0f + topicGroup.finished) / topicGroup.total * 100));
			}
		}
	}
}
