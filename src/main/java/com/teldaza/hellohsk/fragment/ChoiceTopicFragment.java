/*
 * Builds one page of a choice-question pager from the ChoiceTopic in the fragment arguments. The
 * topic's type and alias pick the layout and heading, and the page gets a position counter, an
 * optional audio horn, prompt text or a picture, and one inflated row per answer. In listening
 * mode (Constants.CUR_SLIDE_MENU_ID equal to the listening menu id), the page that is current in
 * the ViewPager when created starts its audio through LessonDetailActivity; otherwise the horn is
 * removed. Tapping a row marks it right or wrong, updates the static Constants.PRACTICE_RECORDS
 * and PRACTICE_RESULT keyed by the topic oid, plays a sound and, on a right answer, schedules a
 * move to the next page on the activity's timer. The host must be a LessonDetailActivity and the
 * container a ViewPager, because both are cast.
 */
package com.teldaza.hellohsk.fragment;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.PinyinView;
import com.teldaza.hellohsk.pojo.ChoiceTopic;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.TopicItem;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.HsSoundUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.logger.Logger;

import java.util.List;
import java.util.TimerTask;

public class ChoiceTopicFragment extends Fragment {
	private static final String TAG = "ChoiceTopicFragment-----------";
	/**
	 * Zero-based index of this page, read from the arguments; used for the counter text and to
	 * move to position + 1 after a right answer.
	 */
	private int position;
	private LessonDetailActivity ldActivity;
	/**
	 * Path prefix from MyApplication that is prepended to the topic's audio and image file names.
	 */
	private String destination;
	/**
	 * View id of the row tapped last, or -1 before the first tap; the next tap uses it to reset
	 * that row's backgrounds.
	 */
	private int prevChosenId = -1;
	private String audioFile;
	/**
	 * Parsed audio loop setting: [0] is the play count and [1] is passed to playAudio; [1] is null
	 * when the setting carries no second part.
	 */
	private Long[] loopParams;
	/**
	 * Topic id, used as the key into the shared record collections.
	 */
	private String oid;

	@Override
	public void onResume() {
		super.onResume();
		// Resets the host activity's playedTimes counter each time this page is resumed.
		ldActivity.playedTimes = 0;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {
		// Cast fails unless the host is a LessonDetailActivity.
		ldActivity = (LessonDetailActivity) getActivity();
		Bundle args = getArguments();
		ChoiceTopic choiceTopic = (ChoiceTopic) args.getSerializable("TOPIC");
		int totalNum = args.getInt("TOPIC_TOTAL_NUM");
		position = args.getInt("TOPIC_CURRENT_POSITION");

		// 获取题目布局resid和标题string resid
		int[] layoutAndType = getLayoutAndTypeResId(choiceTopic);
		// Index 0 is the layout to inflate and index 1 is the heading string resource.
		View view = inflater.inflate(layoutAndType[0], container, false);
		TextView topicType = (TextView) view.findViewById(R.id.tv_topic_type);
		topicType.setText(getActivity().getString(layoutAndType[1]));

		TextView curPosition = (TextView) view
				.findViewById(R.id.tv_current_position);
		// Shown one-based, e.g. position 0 of 10 topics gives "1/10".
		String positionDesc = (position + 1) + "/" + totalNum;
		curPosition.setText(positionDesc);
		MyApplication app = (MyApplication) getActivity()
				.getApplicationContext();
		destination = app.getDestination();

		ImageView hornImg = (ImageView) view.findViewById(R.id.practice_audio_icon);
		if(hornImg != null){
			if(Constants.CUR_SLIDE_MENU_ID == R.id.slide_menu_listening){
				loopParams = getLoopParams(choiceTopic.getTopicBody().getAudioLoop());
				// The tag holds the full audio path, so the click listener can read it back from
				// the view.
				hornImg.setTag(destination + choiceTopic.getTopicBody().getAudio());
				audioFile = hornImg.getTag().toString();
				// Only the page that is current when created plays at once; pages the ViewPager
				// builds ahead of time only get the click listener.
				if(position == ((ViewPager)container).getCurrentItem())
				{
					ldActivity.clearAudioFile();
					String curAudioFile = hornImg.getTag().toString();
					// Queues the file for a second play when the activity already needs more than
					// one play or the loop count is above 1; clearAudioFile runs first so the
					// queue starts empty.
					if(ldActivity.needTimes > 1 || loopParams[0] > 1){
						ldActivity.audioFiles.add(curAudioFile);
						ldActivity.needTimes = 2;
					}
					ldActivity.playAudio(curAudioFile, loopParams[1]);
					app.setAutoPlayAudio(false);
				}
				
				// A click listener is attached only when the topic names an audio file.
				if (!TextUtils.isEmpty(choiceTopic.getTopicBody().getAudio())) {
					hornImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ldActivity.clearAudioFile();
							audioFile = v.getTag().toString();
							if(ldActivity.needTimes > 1 || loopParams[0] > 1){
								ldActivity.audioFiles.add(audioFile);
								ldActivity.needTimes = 2;
							}
							ldActivity.playAudio(audioFile, loopParams[1]);
						}
					});
				}
				
			}else{
				// Outside listening mode the horn is removed from its parent.
				ViewGroup vg = (ViewGroup) hornImg.getParent();
				vg.removeView(hornImg);
			}
		}

		// 添加题目内容
		LinearLayout mainLayout = (LinearLayout) view
				.findViewById(R.id.main_content);

		boolean type15 = "15".equals(choiceTopic.getType());
		boolean isL3Reading = "选择题".equals(choiceTopic.getTypeAlias());
		// True-or-false questions: type "21" gets a title, picture and text; any other type gets
		// text alone.
		if ("对错题".equals(choiceTopic.getTypeAlias())||"根据所给的句子，判断对错".equals(choiceTopic.getTypeAlias())) {
			if ("21".equals(choiceTopic.getType())) { // listen & judge
				float density = Utils.getDensity(getActivity());

				LinearLayout.LayoutParams subjectLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// 10dp left margin; the same params are reused below for the question text.
				subjectLp.setMargins(Utils.dp2px(density, 10), 0, 0, 0);

				PinyinView subjectText = new PinyinView(getActivity());
				subjectText.setText(choiceTopic.getTitle());
				subjectLp.gravity = Gravity.CENTER_HORIZONTAL;
				subjectText.setLayoutParams(subjectLp);
				mainLayout.addView(subjectText);

				// add the image
				if (!TextUtils.isEmpty(choiceTopic.getTopicBody().getImage())) {
					ImageView picture = new ImageView(getActivity());
					picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
					picture.setImageURI(Uri.parse(destination
							+ choiceTopic.getTopicBody().getImage()));
					LinearLayout.LayoutParams picLp = new LinearLayout.LayoutParams(
							Utils.dp2px(density, 220), Utils.dp2px(density, 165));
					picLp.setMargins(0, Utils.dp2px(density, 16), 0, 0);
					picLp.gravity = Gravity.CENTER_HORIZONTAL;
					picture.setLayoutParams(picLp);
					mainLayout.addView(picture);
				}

				// Text is shown for the second alias or whenever body text exists, but never in
				// listening mode.
				if (("根据所给的句子，判断对错".equals(choiceTopic.getTypeAlias())||(!TextUtils.isEmpty(choiceTopic.getTopicBody().getText()))) && Constants.CUR_SLIDE_MENU_ID != R.id.slide_menu_listening) {
					// listening mode do not show any text
					PinyinView questionView = new PinyinView(getActivity());
					questionView.setLayoutParams(subjectLp);
					questionView.setText("★"
							+ choiceTopic.getTopicBody().getText());
					mainLayout.addView(questionView);
				}
			} else {
				// right or wrong choice with text only
				if(Constants.CUR_SLIDE_MENU_ID != R.id.slide_menu_listening){
					TextView subjectText = new TextView(getActivity());
					subjectText.setGravity(Gravity.CENTER);
					subjectText.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					subjectText.setPadding(0, 20, 0, 0);
					subjectText.setText("\n★"
							+ choiceTopic.getTopicBody().getText());
					mainLayout.addView(subjectText);
				}
			}
		} else if ("句子题".equals(choiceTopic.getTypeAlias()) || type15 || isL3Reading) {
			// sentence, blank filling or choice question: show the passage
			TextView title = new TextView(getActivity());
			title.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			title.setPadding(10, 10, 10, 0);

			StringBuffer titleText = new StringBuffer();
			// make all the text gone for level5 & level6
			if(ConfigUtil.getLevel(getActivity()) == 5 || ConfigUtil.getLevel(getActivity()) == 6){
				
			}else{
				titleText.append(choiceTopic.getTitle()).append("\n\n").append("★");
			}
			String text = choiceTopic.getTopicBody().getText();
			// Type "15" turns each "[]" into a blank, e.g. "A[]B" becomes "A ___ B".
			if (type15)
				text = formatText(text); // replace [] with a blank
			titleText.append("\t\t").append(text);
			title.setText(titleText.toString());
			mainLayout.addView(title);
		} else if ("21".equals(choiceTopic.getType())) {
			// Type "21" topics outside the true-or-false branch get only a 280x210 dp picture with
			// a 22dp top margin.
			ImageView picture = new ImageView(getActivity());
			LinearLayout.LayoutParams picLp = new LinearLayout.LayoutParams(
					Utils.dp2px(280.0F), Utils.dp2px(210.0F));
			picLp.gravity = Gravity.CENTER_HORIZONTAL;
			picLp.setMargins(0, Utils.dp2px(22.0F), 0, 0);
			picture.setLayoutParams(picLp);
			picture.setImageURI(Uri.parse(destination
					+ choiceTopic.getTopicBody().getImage()));
			mainLayout.addView(picture);
		}
		oid = choiceTopic.getOid();
		// SEARCH_RECORDS is static and shared, so each oid adds 1 to the application's record
		// count only the first time any page shows it.
		if(!Constants.SEARCH_RECORDS.contains(oid)){
			Constants.SEARCH_RECORDS.add(oid);
			MyApplication.getInstance().addProrecordNum(1);
		}
		List<TopicItem> choiceItems = choiceTopic.getChoiceItems();
		// Answer rows are appended below the prompt in the same layout.
		generateChoiceItems(mainLayout, choiceItems, choiceTopic);
		return view;
	}
	
	/**
	 * Parses the loop string: null, "" or "1" gives [1, null]; "3|500" gives [3, 500]; "3" gives
	 * [3, null], since array slots start null. A non-numeric part throws NumberFormatException.
	 */
	private Long[] getLoopParams(String loop){
		Long[] params = new Long[2];
		if(!TextUtils.isEmpty(loop) && !"1".equals(loop)){
			if(loop.indexOf("|")!=-1){
				String[] loopParams = loop.split("\\|");
				params[0] = Long.parseLong(loopParams[0]);
				params[1] = Long.parseLong(loopParams[1]);
			}else{
				params[0] = Long.parseLong(loop);
			}
		}else{
			params[0] = 1l;
			params[1] = null;
		}
		return params;
	}

	/**
	 * One listener per answer row; it keeps the rows' container so it can find the previously
	 * chosen row by its id.
	 */
	private class ItemClickListener implements View.OnClickListener {
		private View mView;

		public ItemClickListener(View _containView) {
			mView = _containView;
		}

		@Override
		public void onClick(View v) {
			// In listening mode, a tap stops playback and cancels any pending page change before
			// the answer is judged.
			if(Constants.CUR_SLIDE_MENU_ID == R.id.slide_menu_listening){
				ldActivity.releasePlayer();
				ldActivity.cancelChangePageTimer();
			}
			// Only one row shows a mark at a time: the earlier choice is reset to the plain
			// background.
			if (prevChosenId != -1) {
				// reset the logo of the previously chosen item
				View prevCView = mView.findViewById(prevChosenId);
				prevCView.findViewById(R.id.choice_letter)
						.setBackgroundResource(R.drawable.ic_tmbj);
				prevCView.findViewById(R.id.choice_result)
						.setBackgroundResource(R.drawable.ic_tmbj);
			}
			// set the logo of the current chosen item
			setItemStyleWhileClicked(v);
			prevChosenId = v.getId();
			// On the last topic, a tap also shows the activity's check-result bar.
			if (ldActivity.isTheLastItem) {
				ldActivity.showCheckResultBar(getView());
			}
		}

		/**
		 * Marks the tapped row and updates the shared record for this topic, reusing the stored
		 * PracticeRecord when one exists.
		 */
		private void setItemStyleWhileClicked(View v) {
			TextView letter = (TextView) v.findViewById(R.id.choice_letter);
			TextView result = (TextView) v.findViewById(R.id.choice_result);
			PracticeRecord record = Constants.PRACTICE_RECORDS.get(oid);
			if(record == null){
				record = new PracticeRecord();
			}
			record.orgId = ldActivity.orgId;
			record.courseId = ldActivity.courseId;
			record.lessonId = ldActivity.lessonId;
			record.oid = oid;
			// tag_two holds the choice index, stored as the answer given.
			record.answer = letter.getTag(R.id.tag_two).toString();
			// tag_one holds the item's checked value; only a value equal to the string "true"
			// counts as right.
			if ("true".equals(letter.getTag(R.id.tag_one))) {
				Constants.PRACTICE_RESULT.add(oid);
				letter.setBackgroundResource(R.drawable.ic_checkinright);
				result.setBackgroundResource(R.drawable.ic_right);
				HsSoundUtil.play(getActivity(), R.raw.right);
				// auto go to next page after right choice
				ldActivity.getChangePageTimer().schedule(new TimerTask() {
					@Override
					public void run() {
						try { // 防止getView为null
							if (isAdded()) {
								getActivity().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										try {
											((ViewPager) getView().getParent())
												.setCurrentItem(position + 1);
										} catch (Exception e) {
											Logger.e(TAG, "获取下一个view错误");
										}
									}
								});
							}
						} catch (Exception e) { e.printStackTrace(); }
					}
				}, Constants.PAUSE_TIME);
				//record the correct number.
				record.result = 1;
				// right and wrong count every tap across visits, while result holds only the
				// outcome of the latest tap.
				record.right++;
				MyApplication app = (MyApplication) getActivity()
						.getApplicationContext();
				// Sets the application's auto-play flag again; the current page cleared it when it
				// started its own audio.
				app.setAutoPlayAudio(true);
			} else {
				// Removing the oid on a wrong tap makes PRACTICE_RESULT follow the latest answer,
				// not the first right one.
				Constants.PRACTICE_RESULT.remove(oid);
				record.result = 0;
				record.wrong++;
				letter.setBackgroundResource(R.drawable.ic_checkingwrong);
				result.setBackgroundResource(R.drawable.ic_wrong);
				HsSoundUtil.play(getActivity(), R.raw.wrong);
			}
			// The record is stored back for both outcomes.
			Constants.PRACTICE_RECORDS.put(oid, record);
		}
	}

	/**
	 * Adds nothing when the list is null. Type "24" uses the pinyin row layout with a fixed 90dp
	 * content height; otherwise the first item alone decides between the picture layout and the
	 * text layout for every row.
	 */
	private void generateChoiceItems(LinearLayout container,
			List<TopicItem> choiceItems, ChoiceTopic choiceTopic) {
		if (choiceItems != null) {
			int layoutResId = R.layout.practice_choice_item;
			boolean withoutImage = TextUtils.isEmpty(choiceItems.get(0)
					.getImage());// the choices with image or not
			// "24" 选择出对应拼音的汉字
			boolean hasPy = "24".equals(choiceTopic.getType())? true:false;
			if(hasPy){
				layoutResId = R.layout.practice_choice_item_with_py;
			}else{
				if(!withoutImage)
					layoutResId = R.layout.practice_choice_item_pic;
			}
			
			RelativeLayout.LayoutParams linearLP = null;
			if(hasPy){
				linearLP = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,Utils.dp2px(90.0F));
			}
			
			for (int i = 0; i < choiceItems.size(); i++) {
				// Each row gets a per-index id so the listener can find it later, and a letter
				// from its index.
				int resId = Utils.getChoiceItemResId(i);
				TopicItem choiceItem = choiceItems.get(i);
				ViewGroup choiceItemView = (ViewGroup) LayoutInflater.from(
						getActivity()).inflate(layoutResId, null,false);
				
				choiceItemView.setId(resId); 
				TextView letter = (TextView) choiceItemView
						.findViewById(R.id.choice_letter);

				letter.setText(Utils.getChoosableLetter(i));
				
				// The checked value and the index ride on the letter view as tags for the click
				// handler.
				letter.setTag(R.id.tag_one, choiceItem.getChecked());
				letter.setTag(R.id.tag_two, choiceItem.getIndex());
				if (withoutImage) { // choices with text
					if(hasPy){
						((LinearLayout)choiceItemView.findViewById(R.id.choice_item_content)).setLayoutParams(linearLP);
						PinyinView desc = (PinyinView) choiceItemView.findViewById(R.id.choice_description);
						desc.setText(choiceItem.getText());
					}else{
						TextView desc = (TextView) choiceItemView
								.findViewById(R.id.choice_description);
						// A "|" in the text is shown as two tabs and the text is centred, e.g.
						// "a|b" becomes "a\t\tb".
						if ((choiceItem.getText().indexOf("|") != -1)) {
							desc.setGravity(Gravity.CENTER_HORIZONTAL);
							desc.setText(choiceItem.getText().replaceAll("\\|", "\t\t"));
						} else {
							desc.setText(choiceItem.getText());
						}
					}
				} else {
					// Picture rows load the item's image from the destination path.
					ImageView desc = (ImageView) choiceItemView
							.findViewById(R.id.choice_description);
					desc.setImageURI(Uri.parse(destination
							+ choiceItem.getImage()));
				}
				choiceItemView.setOnClickListener(new ItemClickListener(container));
				container.addView(choiceItemView);
			}
		}
	}

	/**
	 * Checks run in order and the first match wins, so alias matches take precedence over the type
	 * checks below them. The passage layout is used for the sentence alias, types "14" and "15",
	 * and the choice alias; all others keep practice_choice_topic.
	 */
	private int[] getLayoutAndTypeResId(ChoiceTopic choiceTopic) {
		int[] layoutAndType = new int[2];
		layoutAndType[0] = R.layout.practice_choice_topic;
		if ("对错题".equals(choiceTopic.getTypeAlias())) {
			layoutAndType[1] = R.string.topic_type_trueorfalse;
		} else if ("两句对话题".equals(choiceTopic.getTypeAlias())) {
			layoutAndType[1] = R.string.topic_type_two_sentences;
		} else if ("多句对话题".equals(choiceTopic.getTypeAlias())) {
			layoutAndType[1] = R.string.topic_type_multi_sentences;
		} else if("句子题".equals(choiceTopic.getTypeAlias())){
			layoutAndType[0] = R.layout.practice_choice_topic_rw;
			layoutAndType[1] = R.string.topic_type_comprehension_questions;
		} else if ("四句对话题".equals(choiceTopic.getTypeAlias())) {
			layoutAndType[1] = R.string.topic_type_four_sentences;
		} else if ("六句对话题".equals(choiceTopic.getTypeAlias())) {
			layoutAndType[1] = R.string.topic_type_six_sentences;
		} else if ("选出与所听内容一致的一项".equals(choiceTopic.getTypeAlias())) {
			layoutAndType[1] = R.string.topic_type_choose_consistent_content;
		} else if ("14".equals(choiceTopic.getType())) {
			layoutAndType[0] = R.layout.practice_choice_topic_rw;
			layoutAndType[1] = R.string.topic_type_choose_incorrect;
		} else if ("15".equals(choiceTopic.getType())) {
			layoutAndType[0] = R.layout.practice_choice_topic_rw;
			layoutAndType[1] = R.string.topic_type_blank_filling;
		} else if ("选择题".equals(choiceTopic.getTypeAlias())) {
			layoutAndType[0] = R.layout.practice_choice_topic_rw;
			layoutAndType[1] = R.string.topic_type_choose_correct_answers;
		} else if ("21".equals(choiceTopic.getType())) {
			layoutAndType[1] = R.string.topic_type_tell_truefalse;
		} else if ("19".equals(choiceTopic.getType())) {
			layoutAndType[1] = R.string.topic_type_choose_right_pictures;
		} else if ("24".equals(choiceTopic.getType())) {
			layoutAndType[1] = R.string.topic_type_choose_right_answer;
		}
		return layoutAndType;
	}

	/**
	 * Replaces every "[]" with " ___ ", e.g. "我[]去" becomes "我 ___ 去".
	 */
	public static String formatText(String text) {
		return text.replaceAll("\\[\\]", " ___ ");
	}
}
