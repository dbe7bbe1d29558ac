/*
 * Shows one page of the lesson pager in which the topic's images carry letter tags and each child
 * subject gets a row of letter buttons, one button per subject. onCreateView lays out the pictures
 * and subject rows and, in listening mode, starts the first subject's audio when this page is the
 * pager's current item. Each choice click stores the chosen button's view id per subject in
 * chosenAnswer, which jumpToNextSubject reads to move focus and audio to an unanswered subject.
 * Once every subject has a choice, showResult grades every row, updates the shared practice maps
 * in Constants and, if all rows are right, schedules a move to the next page.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.FlowLayout;
import com.teldaza.hellohsk.custom.PinyinView;
import com.teldaza.hellohsk.pojo.ChoiceTopic;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.TyxtTopic;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.HsSoundUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.TimerTask;

public class TyxtTopicFragment extends DragFragment {
	private String destination;
	private TyxtTopic topic;
	/**
	 * View id of each subject row, by subject index; it lets showResult and jumpToNextSubject find
	 * rows in the fragment's view.
	 */
	private int[] subjectIDs;
	private LessonDetailActivity ldActivity;
	/**
	 * View id of the chosen letter button for each subject; 0 marks a subject that has no answer
	 * yet.
	 */
	private int[] chosenAnswer;
	private int position;
	/**
	 * Full path of the audio last chosen for playback; it starts as the first subject's audio and
	 * changes when another subject's audio is played.
	 */
	private String audioFile;
	/**
	 * Stays null unless listening mode is active, in which case it is read from the first
	 * subject's audio-loop field and passed to every playAudio call.
	 */
	private Long delay = null;

	/**
	 * The arrays must be sized before setSubjectInfo runs, because it fills subjectIDs and its
	 * click handlers write into chosenAnswer. The container is cast to ViewPager, so this fragment
	 * only works as a pager page.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ldActivity = (LessonDetailActivity) getActivity();
		Bundle args = getArguments();
		topic = (TyxtTopic) args.getSerializable("TOPIC");
		int totalNum = args.getInt("TOPIC_TOTAL_NUM");
		position = args.getInt("TOPIC_CURRENT_POSITION");
		View view = inflater
				.inflate(R.layout.practice_tyxt_topic, container, false);

		TextView curPosition = (TextView) view
				.findViewById(R.id.tv_current_position);
		// Position is zero-based, so the third page of ten shows "3/10".
		String positionDesc = (position + 1) + "/" + totalNum;
		curPosition.setText(positionDesc);
		TextView topicType = (TextView) view.findViewById(R.id.tv_topic_type);
		topicType.setText(getString(Utils.getTopicType(topic)));

		MyApplication app = (MyApplication) getActivity()
				.getApplicationContext();
		destination = app.getDestination();
		FlowLayout picContainer = (FlowLayout) view
				.findViewById(R.id.topic_pic_container);
		primaryContainer = view.findViewById(R.id.primary_container);
		secondContainer = view.findViewById(R.id.second_container);
		mHandler = view.findViewById(R.id.handler_drag);
		main_lin= (LinearLayout) view.findViewById(R.id.main_lin);
		subjectIDs = new int[topic.getChoiceTopicList().size()];
		chosenAnswer = new int[topic.getChoiceTopicList().size()];

		showPics(picContainer);
		ChoiceTopic firstChosenItem = setSubjectInfo(
				(LinearLayout) view.findViewById(R.id.answer_container_layout),
				app.getLevel());

		if (Constants.CUR_SLIDE_MENU_ID == R.id.slide_menu_listening) {
			delay = getDelayTime(firstChosenItem);
			// Only the visible page starts playback, so neighbouring pages that the pager builds
			// in advance stay silent. The activity's play count and queue are reset first.
			if (position == ((ViewPager) container).getCurrentItem()) {
				// play audio automatically
				ldActivity.playedTimes = 0;
				ldActivity.audioFiles.clear();
				ldActivity.audioFiles.add(audioFile);
				ldActivity.playAudio(audioFile, delay);
				app.setAutoPlayAudio(false);
			}
		}
		DragListener();
		return view;
	}

	/**
	 * The image field holds file names separated by "|"; each one is resolved against destination
	 * and tagged A, B, C… in order, the same letters the choice buttons use.
	 */
	@SuppressLint("InflateParams")
	private void showPics(FlowLayout container) {
		String[] images = topic.getTopicBody().getImage()
				.split("\\|");
		int i = 0;
		for (String pic : images) {
			View view = LayoutInflater.from(getActivity()).inflate(
					R.layout.practice_img_with_tag, null, false);
			ImageView image = (ImageView) view.findViewById(R.id.pic_frame);
			image.setImageURI(Uri.parse(destination + pic));

			TextView choiceLetter = (TextView) view
					.findViewById(R.id.letter_tag_for_pic);
			choiceLetter.setText(Utils.getChoosableLetter(i++));

			container.addView(view);
		}
	}

	private int prevSubjectId = 0;

	/**
	 * Builds one row per child subject and returns the first subject, whose audio becomes the
	 * initial audioFile. The first row's id also seeds prevSubjectId, which tracks the subject
	 * that has focus.
	 */
	@SuppressLint("InflateParams")
	private ChoiceTopic setSubjectInfo(LinearLayout container, int appLevel) {
		ChoiceTopic firstChosenItem = null;
		if (topic.getChoiceTopicList() != null) {
			// Each topic is counted once per process toward the app's practice count, and it adds
			// one unit per subject, so revisiting the page adds nothing.
			if (!Constants.SEARCH_RECORDS.contains(topic.getOid())) {
				Constants.SEARCH_RECORDS.add(topic.getOid());
				MyApplication.getInstance().addProrecordNum(
						topic.getChoiceTopicList().size());
			}

			firstChosenItem = topic.getChoiceTopicList().get(0);
			audioFile = destination + firstChosenItem.getTopicBody().getAudio();
			int i = 0;
			for (ChoiceTopic ct : topic.getChoiceTopicList()) {
				LinearLayout subjectView = (LinearLayout) LayoutInflater.from(
						getActivity())
						.inflate(R.layout.practice_tyxt_subject, null);
				int subjectId = Utils.getSubjectResId(i);
				if (i == 0) {
					prevSubjectId = subjectId;
				}
				subjectIDs[i] = subjectId;
				subjectView.setId(subjectId);
				// tag_one holds the reference answer that showResult compares against, and tag_two
				// holds the subject oid used as the practice-record key.
				subjectView.setTag(R.id.tag_one, ct.getReferAnswer());
				subjectView.setTag(R.id.tag_two, ct.getOid());
				setSubjectChoiceInfo(subjectView, i++, ct, appLevel);
				container.addView(subjectView);
			}
		}
		return firstChosenItem;
	}

	/**
	 * Builds a subject's header and its letter buttons. At levels up to 2 outside listening mode
	 * the header is the subject's text shown with pinyin; otherwise it is a numbered button that
	 * plays the subject's audio.
	 */
	private void setSubjectChoiceInfo(final ViewGroup subjectView,
			final int subjectIndex, ChoiceTopic ct, int appLevel) {
		Button subjectOrder = (Button) subjectView
				.findViewById(R.id.subject_order);
		if (appLevel <= 2 && Constants.CUR_SLIDE_MENU_ID != R.id.slide_menu_listening) {
			ViewGroup vg = (ViewGroup) subjectOrder.getParent();
			vg.removeView(subjectOrder);

			PinyinView subjectText = new PinyinView(getActivity());
			StringBuffer subjectBuff = new StringBuffer();
			subjectBuff.append((subjectIndex + 1)).append(".")
					.append(ct.getTopicBody().getText());
			subjectText.setText(subjectBuff.toString());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			subjectText.setLayoutParams(lp);
			subjectView.addView(subjectText, 0);
		} else {
			subjectOrder.setText((subjectIndex + 1) + ".");
			subjectOrder.setTag(R.id.tag_one, destination
					+ ct.getTopicBody().getAudio());
			subjectOrder.setTag(R.id.tag_two, subjectView.getId());
			// Stops any playback, page-change timer and queued audio before playing this subject's
			// file. It then hands the row id to jumpToNextSubject, which moves focus here and, in
			// listening mode, sets up playback again for the same file.
			subjectOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ldActivity.playedTimes = 0;
					ldActivity.releasePlayer();
					ldActivity.cancelPlayTask();
					ldActivity.cancelChangePageTimer();
					ldActivity.clearAudioFile();
					audioFile = v.getTag(R.id.tag_one).toString();
					ldActivity.audioFiles.add(audioFile);
					ldActivity.playAudio(audioFile, delay);
					int curSubjectId = Integer.parseInt(v.getTag(R.id.tag_two)
							.toString());
					jumpToNextSubject(-1, curSubjectId);
				}
			});
		}
		FlowLayout choiceItems = (FlowLayout) subjectView
				.findViewById(R.id.choice_items);
		// There are as many letter buttons as subjects, and each is tagged with its 1-based number
		// (A→1, B→2), which showResult compares as text with the reference answer.
		for (int i = 0; i < topic.getChoiceTopicList().size(); i++) {
			int choiceItemId = Utils.getChoiceItemResId(i);
			TextView choiceItem = new TextView(new ContextThemeWrapper(
					getActivity(), R.style.choice_item_letter));
			choiceItem.setId(choiceItemId);
			choiceItem.setText(Utils.getChoosableLetter(i));
			choiceItem.setTag(R.id.tag_one, i + 1);
			FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(Utils.dp2px(42),
					Utils.dp2px(40));
			lp.setHorizontalSpacing(Utils.dp2px(20));
			lp.setVerticalSpacing(Utils.dp2px(10));
			choiceItem.setLayoutParams(lp);
			choiceItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Resets the previously chosen button's background before the new one is
					// marked, so only one button per row looks checked.
					if (chosenAnswer[subjectIndex] != 0) {
						int prevChosenItemId = chosenAnswer[subjectIndex];
						subjectView
								.findViewById(subjectIDs[subjectIndex])
								.findViewById(prevChosenItemId)
								.setBackgroundResource(R.drawable.ic_tmbj);
					}
					chosenAnswer[subjectIndex] = v.getId();
					v.setBackgroundResource(R.drawable.ic_checked);
					// Once all subjects are answered, every further click grades the whole page
					// again; before that, focus moves to the next unanswered subject.
					if (Utils.allAnswered(chosenAnswer)) {
						showResult();
					} else {
						jumpToNextSubject(subjectIndex, -1);
					}

					// On the pager's last page the activity's check-result bar is shown after
					// every choice.
					if (ldActivity.isTheLastItem) {
						ldActivity.showCheckResultBar(getView());
					}
				}
			});
			choiceItems.addView(choiceItem);
		}
	}

	/**
	 * True until showResult has run once; it decides whether a correct row may add to the right
	 * count.
	 */
	private boolean recordNotSaved = true;

	/**
	 * Grades every row by comparing the chosen button's number with the row's reference answer. It
	 * creates or updates a PracticeRecord per subject oid, with poid set to the topic oid, and
	 * keeps PRACTICE_RESULT holding only the oids currently answered right.
	 */
	private boolean showResult() {
		boolean allCorrect = true;
		int i = 0;
		for (int subjectId : subjectIDs) {
			View subjectView = getView().findViewById(subjectId);
			View resultView = subjectView.findViewById(R.id.choice_result);
			View chosenView = subjectView.findViewById(chosenAnswer[i]);
			String oid = subjectView.getTag(R.id.tag_two).toString();
			PracticeRecord record = Constants.PRACTICE_RECORDS.get(oid);
			if (record == null) {
				record = new PracticeRecord(ldActivity.orgId,
						ldActivity.courseId, ldActivity.lessonId, oid);
				record.poid = topic.getOid();
			}
			record.answer = chosenView.getTag(R.id.tag_one).toString();
			if (subjectView.getTag(R.id.tag_one).equals(record.answer)) {
				resultView.setBackgroundResource(R.drawable.ic_right);
				record.result = 1;
				// A right answer is counted on the first grading, or later only if the record has
				// no right count yet. For example, right goes 0→1 on the first run, and re-grading
				// the same correct row leaves it at 1.
				if (recordNotSaved || record.right < 1) {
					record.right++;
					Constants.PRACTICE_RESULT.add(oid);
				}
			} else {
				Constants.PRACTICE_RESULT.remove(oid);
				resultView.setBackgroundResource(R.drawable.ic_wrong);
				record.result = 0;
				// Unlike right, wrong increases on every grading in which the row is wrong.
				record.wrong++;
				allCorrect = false;
			}
			Constants.PRACTICE_RECORDS.put(oid, record);
			i++;
		}
		recordNotSaved = false;
		if (allCorrect) {
			HsSoundUtil.play(getActivity(), R.raw.right);
			// The timer fires off the UI thread and the fragment may be detached by then, so the
			// task checks isAdded, switches to the UI thread and moves the pager only if the view
			// still has a parent.
			ldActivity.getChangePageTimer().schedule(new TimerTask() {
				@Override
				public void run() {
					if (TyxtTopicFragment.this.isAdded()) {
						ldActivity
								.runOnUiThread(new Runnable() {
									public void run() {
										ViewParent parent = TyxtTopicFragment.this.getView() == null ? null
												: TyxtTopicFragment.this.getView().getParent();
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
			HsSoundUtil.play(getActivity(), R.raw.wrong);
		}
		return allCorrect;
	}

	/**
	 * Called with a subject index after a choice, or with -1 and a row view id after a header
	 * click. It updates prevSubjectId and, in listening mode, plays the new subject's audio.
	 */
	private void jumpToNextSubject(int curIndex, int nextSelectedId) {
		int nextIndex = -1;
		if (curIndex != -1) {
			// Picks the first unanswered subject after curIndex, or if none follows it, the
			// earliest unanswered one. For example, with answers [0, x, 0] and curIndex 1 the
			// result is 2; with [0, x, x] and curIndex 2 it is 0.
			for (int i = 0; i < chosenAnswer.length; i++) {
				if (chosenAnswer[i] == 0
						&& (nextIndex == -1 || i > curIndex)) {
					nextIndex = i;
					if (i > curIndex) {
						break;
					}
				}
			}
		}

		// Nothing is left unanswered and no row was named, so focus and audio stay as they are.
		if (nextIndex == -1 && nextSelectedId == -1) {
			return;
		}

		if (nextIndex != -1) {
			prevSubjectId = subjectIDs[nextIndex];
		} else {
			prevSubjectId = nextSelectedId;
		}
		LinearLayout subjectView = (LinearLayout) getView().findViewById(
				prevSubjectId);

		// Listening mode never removes the header button, so its tag supplies the audio path, and
		// the current playback is fully stopped before the new file is queued.
		if (Constants.CUR_SLIDE_MENU_ID == R.id.slide_menu_listening) {
			Button subjectOrder = (Button) subjectView
					.findViewById(R.id.subject_order);
			ldActivity.playedTimes = 0;
			ldActivity.releasePlayer();
			ldActivity.cancelPlayTask();
			ldActivity.cancelChangePageTimer();
			ldActivity.clearAudioFile();
			audioFile = subjectOrder.getTag(R.id.tag_one).toString();
			ldActivity.audioFiles.add(audioFile);
			ldActivity.playAudio(audioFile, delay);
		}
	}

	/**
	 * @return Long delay time of audio
	 */
	private Long getDelayTime(ChoiceTopic choiceTopic) {
		// Uses the second "|"-separated field of the audio-loop text, so "a|1500" gives 1500; a
		// value with no "|" or a non-numeric field throws.
		Long delay = null;
		if (!TextUtils.isEmpty(choiceTopic.getTopicBody().getAudioLoop())) {
			delay = Long.parseLong(choiceTopic.getTopicBody().getAudioLoop()
					.split("\\|")[1]);
		}
		return delay;
	}

	/**
	 * Returns the path last chosen for playback, which the activity can read for this page.
	 */
	public String getAudioFile() {
		return audioFile;
	}

}
