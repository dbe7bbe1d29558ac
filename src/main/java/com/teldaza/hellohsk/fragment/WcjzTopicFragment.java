/*
 * Shows a sentence-ordering page: the topic's subject is split on "|" into tappable chips, and
 * each tap appends that chip's text to the answer, hides the chip, and adds a grey copy to the
 * answer row. Tapping a grey copy removes that piece and shows the source chip again. resultStrs
 * holds the chosen pieces in order, and answerText shows them joined together. When as many pieces
 * are chosen as exist, showResult grades the joined text, records it in the shared Constants maps
 * and, if it is right, schedules a move to the next pager page.
 */
package com.teldaza.hellohsk.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.FlowLayout;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.WcjzTopic;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.HsSoundUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.ArrayList;
import java.util.TimerTask;

public class WcjzTopicFragment extends Fragment {

	private WcjzTopic topic;
	private FlowLayout choosableItemContainer;
	private FlowLayout answerContainer;
	private TextView answerText;
	private int position;
	private LessonDetailActivity ldActivity;
	/**
	 * Chosen chip texts in the same order as the chips in answerContainer; AnswerItemClickListener
	 * relies on this to remove the matching entry by index.
	 */
	private ArrayList<String> resultStrs;
	private boolean resultShowed = false;
	/**
	 * Number of chips the subject splits into; grading starts once this many pieces are chosen.
	 */
	private int currentAllSize = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ldActivity = (LessonDetailActivity) getActivity();
		Bundle args = getArguments();
		topic = (WcjzTopic) args.getSerializable("TOPIC");
		int totalNum = args.getInt("TOPIC_TOTAL_NUM");
		position = args.getInt("TOPIC_CURRENT_POSITION");
		View view = inflater
				.inflate(R.layout.practice_wcjz_topic, container, false);

		TextView topicType = (TextView) view.findViewById(R.id.tv_topic_type);
		topicType.setText(R.string.topic_type_arranging_in_order);
		TextView curPosition = (TextView) view
				.findViewById(R.id.tv_current_position);
		String positionDesc = (position + 1) + "/" + totalNum;
		curPosition.setText(positionDesc);

		choosableItemContainer = (FlowLayout) view
				.findViewById(R.id.choosable_items);
		answerContainer = (FlowLayout) view.findViewById(R.id.chosen_items);
		answerText = (TextView) view.findViewById(R.id.current_answer);
		// The topic oid and reference answer sit on answerText so that showResult can read them
		// without going back to the topic.
		answerText.setTag(R.id.tag_one, topic.getOid());
		answerText.setTag(R.id.tag_two, topic.getReferAnswer());
		// Counts the topic once per process toward the app's practice count.
		if (!Constants.SEARCH_RECORDS.contains(topic.getOid())) {
			Constants.SEARCH_RECORDS.add(topic.getOid());
			MyApplication.getInstance().addProrecordNum(1);
		}
		showChoosableItems(view);
		return view;
	}

	private void showChoosableItems(View view) {
		final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, Utils.dp2px(36));
		// Margins are raw pixels, while the height is converted from dp.
		lp.setMargins(10, 10, 10, 10);

		String[] items = topic.getSubject().split("\\|");
		currentAllSize = items.length;
		resultStrs = new ArrayList<String>();
		int i = 0;
		for (final String text : items) {
			TextView choiceItem = createChoiceItem(text, lp, R.color.white,
					R.color.letter_color);
			choiceItem.setId(Utils.getChoiceItemResId(i++));
			choiceItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					TextView curView = (TextView) v;
					String chosenText = curView.getText().toString();
					resultStrs.add(chosenText);
					answerText.setText(array2String());

					TextView newItem = createChoiceItem(curView.getText()
							.toString(), lp, R.color.white, R.color.light_gray);
					newItem.setTag(R.id.tag_one, v.getId());
					newItem.setTag(R.id.tag_two, chosenText);
					newItem.setOnClickListener(new AnswerItemClickListener());
					answerContainer.addView(newItem);
					// INVISIBLE keeps the chip's space, so the remaining chips do not shift, and
					// the tag on the copy lets it be shown again later.
					v.setVisibility(View.INVISIBLE);
					// Called on every tap; it does nothing until all pieces are chosen.
					showResult();
				}
			});
			choosableItemContainer.addView(choiceItem);
		}
	}

	private String array2String() {
		StringBuffer result = new StringBuffer();
		for (String item : resultStrs) {
			// Only the text before the first "^" counts toward the answer, although the chips show
			// the full text; for example, "ab^c" adds "ab".
			result.append(item == null ? "" : item.split("\\^")[0]);
		}
		return result.toString();
	}

	/**
	 * Copies the shared LinearLayout params into new FlowLayout params for each chip, so chips do
	 * not share one params object.
	 */
	private TextView createChoiceItem(String text, LinearLayout.LayoutParams lp, int fgColor,
			int bgColor) {
		FlowLayout.LayoutParams childLP = new FlowLayout.LayoutParams(lp);
		childLP.setPosition(12, 8);
		TextView choiceItem = new TextView(getActivity());
		choiceItem.setBackgroundColor(getResources().getColor(bgColor));
		choiceItem.setTextColor(getResources().getColor(fgColor));
		choiceItem.setText(text);
		choiceItem.setLayoutParams(childLP);
		choiceItem.setGravity(Gravity.CENTER);
		choiceItem.setPadding(30, 0, 30, 0);
		return choiceItem;
	}

	/**
	 * Removes a chosen piece: it shows the hidden source chip again and clears a grade icon that
	 * is showing, because the answer is now incomplete.
	 */
	private class AnswerItemClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			int referenceViewId = Integer.parseInt(v.getTag(R.id.tag_one)
					.toString());
			getView().findViewById(referenceViewId).setVisibility(
					View.VISIBLE);
			if (resultShowed) {
				getView().findViewById(R.id.choice_result)
						.setBackgroundResource(R.drawable.ic_tmbj);
				resultShowed = false;
			}
			// The chip's index in the answer row is also its index in resultStrs, so it must be
			// read before the chip is removed from its parent.
			resultStrs.remove(((ViewGroup) v.getParent()).indexOfChild(v));
			answerText.setText(array2String());
			ViewGroup vg = (ViewGroup) v.getParent();
			vg.removeView(v);
		}

	}

	private void showResult() {
		// Grading happens when the count reaches the number of pieces; with three pieces it runs
		// on the third tap, and again after any removal and re-add.
		if (resultStrs.size() >= currentAllSize) {
			resultShowed = true;
			View resultView = getView().findViewById(R.id.choice_result);
			String finalAnswer = answerText.getText().toString();
			String oid = answerText.getTag(R.id.tag_one).toString();
			PracticeRecord record = Constants.PRACTICE_RECORDS.get(oid);
			if (record == null) {
				record = new PracticeRecord(ldActivity.orgId,
						ldActivity.courseId, ldActivity.lessonId, oid);
			}
			record.answer = finalAnswer;
			String answerString = answerText.getTag(R.id.tag_two).toString();
			// The answer is right if the joined text appears anywhere in the reference answer, so
			// a reference holding several accepted orders matches any of them.
			if (answerString.indexOf(finalAnswer) != -1) {
				HsSoundUtil.play(getActivity(), R.raw.right);
				resultView.setBackgroundResource(R.drawable.ic_right);
				record.result = 1;
				// Every correct grading adds to right, so undoing and redoing a correct answer
				// counts again.
				record.right++;
				Constants.PRACTICE_RESULT.add(oid);
				// The timer fires off the UI thread, so the task checks that the fragment is still
				// added and that its view has a parent before it moves the pager.
				ldActivity.getChangePageTimer().schedule(new TimerTask() {
					@Override
					public void run() {
						if (WcjzTopicFragment.this.isAdded()) {
							ldActivity.runOnUiThread(
									new Runnable() {
										public void run() {
											ViewParent parent = WcjzTopicFragment.this.getView() == null ? null
													: WcjzTopicFragment.this.getView().getParent();
											if (parent != null) {
												((ViewPager) parent)
														.setCurrentItem(position + 1);
											}
										}
									});
						}
					}
				}, Constants.PAUSE_TIME_SHORT);
			} else {
				Constants.PRACTICE_RESULT.remove(oid);
				HsSoundUtil.play(getActivity(), R.raw.wrong);
				resultView.setBackgroundResource(R.drawable.ic_wrong);
				record.result = 0;
				record.wrong++;
			}
			Constants.PRACTICE_RECORDS.put(oid, record);
		}
	}

}
