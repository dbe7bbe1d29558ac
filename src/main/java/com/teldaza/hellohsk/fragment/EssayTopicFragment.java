/*
 * Builds one page of a paged practice screen for a passage topic with several sub-questions, and
 * grades the learner's picks. onCreateView reads the topic and its page position from the
 * arguments. It adds an audio horn or picture and a formatted passage. It then builds either
 * lettered choice rows for each sub-question or, for type "16", a grid of letters under a list of
 * sentences. Audio paths are joined with ":" into one playlist that may auto-play, and each pick
 * updates PracticeRecord entries in shared Constants maps keyed by sub-question oid. A fully
 * correct page uses the activity's page-change timer to move the ViewPager to position + 1.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.pojo.ChoiceTopic;
import com.teldaza.hellohsk.pojo.EssayTopic;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.TopicItem;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.HsSoundUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * The primaryContainer, secondContainer, mHandler and main_lin fields are not declared here and
 * come from DragFragment; onCreateView assigns them before it calls DragListener().
 */
@SuppressLint({ "InflateParams", "RtlHardcoded" })
public class EssayTopicFragment extends DragFragment {
	private EssayTopic essayTopic;
	private int position;
	private LinearLayout mainContainer;
	private LessonDetailActivity ldActivity;
	// One flag per sub-question in the lettered-row mode, true while that sub-question's latest
	// pick is correct; it is only allocated by generateSubQuestion, not in type "16" mode.
	private boolean[] answer;
	private LinearLayout answerContainer;
	// View ids of the type "16" rows in display order; showResult walks them in step with
	// prevChosen.
	private int[] subjectIds;
	// For each sub-question, the view id of the currently picked choice, or 0 when nothing is
	// picked yet; a fresh array starts all zero.
	private int[] prevChosen;
	
	// Path prefix taken from MyApplication and put before each audio and image name; it is only
	// assigned inside the horn/picture branch of onCreateView.
	private String destination;
	
	// Stays true until the first showResult pass ends, so that pass may raise a record's right
	// count while later re-gradings only do so when right is still below 1.
	private boolean recordNotSaved = true;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ldActivity = (LessonDetailActivity) getActivity();
		Bundle args = getArguments();
		// The arguments must carry the topic, the total topic count and this page's zero-based
		// position; position 0 of 10 shows "1/10".
		essayTopic = (EssayTopic) args.getSerializable("TOPIC");
		int totalNum = args.getInt("TOPIC_TOTAL_NUM");
		position = args.getInt("TOPIC_CURRENT_POSITION");
		
		int[] layoutAndTitle = getTopicType(essayTopic);
		View view = inflater.inflate(layoutAndTitle[0], container, false);
		TextView topicType = (TextView) view.findViewById(R.id.tv_topic_type);
		topicType.setText(getActivity().getString(layoutAndTitle[1]));
		
		TextView curPosition = (TextView) view.findViewById(R.id.tv_current_position);
		String positionDesc = (position + 1) + "/" + totalNum;
		curPosition.setText(positionDesc);
		
		mainContainer = (LinearLayout) view.findViewById(R.id.container_layout);
		// The topic oid is kept as tag_one on the container so the page's topic can be read back
		// from the view.
		mainContainer.setTag(R.id.tag_one, essayTopic.getOid());
		answerContainer = (LinearLayout) view.findViewById(R.id.answer_container_layout);
		
		primaryContainer = view.findViewById(R.id.primary_container);
		secondContainer = view.findViewById(R.id.second_container);
		mHandler = view.findViewById(R.id.handler_drag);
		main_lin = (LinearLayout)view.findViewById(R.id.main_lin);
		
		StringBuffer filesBuffer = null;
		boolean autoPlay = false;
		
		boolean readingInL6 = false;
		// Types "16" and "17" show a large picture instead of the horn and always show the passage
		// text.
		if("16".equals(essayTopic.getType()) || "17".equals(essayTopic.getType())){
			readingInL6 = true;
		}
		
		boolean listenerInL3 = false;
		// In the listening menu a type "3" page hides the second pane and the drag handle, and its
		// sub-questions go under the horn in mainContainer instead.
		if("3".equals(essayTopic.getType()) && Constants.CUR_SLIDE_MENU_ID == R.id.slide_menu_listening)
			listenerInL3 = true;
		
		if(listenerInL3){
			secondContainer.setVisibility(View.GONE);
			mHandler.setVisibility(View.GONE);
			view.findViewById(R.id.handler_line).setVisibility(View.GONE);
		}
		
		boolean needTitle = true;
		// The horn or picture replaces the passage title whenever the listening menu is active or
		// the topic has audio; types "16" and "17" still get the title below.
		if(Constants.CUR_SLIDE_MENU_ID == R.id.slide_menu_listening
				|| !TextUtils.isEmpty(essayTopic.getTopicBody().getAudio()) || readingInL6){
			needTitle = false;
			int width, height;
			// Sizes are in dp and are converted by Utils.dp2px, e.g. 60x55 dp for the horn.
			if(readingInL6){
				width = 280;
				height = 210;
			}
			else{
				width = 60;
				height = 55;
			}
			ImageView hornImg = new ImageView(getActivity());
			hornImg.setId(R.id.practice_audio_icon);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dp2px(width), Utils.dp2px(height));
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			hornImg.setLayoutParams(lp);
			MyApplication app =  (MyApplication)getActivity().getApplicationContext();
			destination = app.getDestination();
			if(readingInL6)
				hornImg.setImageURI(Uri.parse(destination + essayTopic.getTopicBody().getImage()));
			else{
				hornImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_horn));
				final String audioFile = destination + essayTopic.getTopicBody().getAudio();
				hornImg.setTag(audioFile);
				// Only a topic with audio gets a click handler, so in the listening menu a horn
				// without audio is shown but does nothing.
				if(!TextUtils.isEmpty(essayTopic.getTopicBody().getAudio()))
					hornImg.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View v) {
							// Clicking cancels the running play task and clears the activity's
							// playlist so that only this one file plays.
							ldActivity.cancelPlayTask();
							ldActivity.clearAudioFile();
							ldActivity.playAudio(audioFile);
						}});
				
				// The playlist starts with the passage audio; generateChoiceItems appends ":" plus
				// the path for each sub-question that has audio.
				filesBuffer = new StringBuffer(audioFile);
				
				//if current page is selected OR auto play was requested, start playing.
				if(position == ((ViewPager) container).getCurrentItem()
						|| app.getAutoPlayAudio()){
					// The app-wide auto-play flag is cleared as soon as a page uses it;
					// setItemStyleWhileClicked sets it when a page is answered fully correctly.
					autoPlay = true;
					app.setAutoPlayAudio(false);
				}
			}
			mainContainer.addView(hornImg);
		}
		
		// With needTitle false only the reading types still get the passage, which also gets a
		// gray background.
		if((needTitle && !TextUtils.isEmpty(essayTopic.getTopicBody().getText())) || readingInL6){
			TextView title = new TextView(getActivity());
			title.setId(R.id.practice_main_title);
			title.setText(Html.fromHtml(getTitle()), TextView.BufferType.SPANNABLE);
			if(readingInL6)
				title.setBackgroundColor(getResources().getColor(R.color.light_gray));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			title.setPadding(12, 12, 12, 0);
			mainContainer.addView(title);
		}
		
		
		// SEARCH_RECORDS remembers topic oids already counted, so rebuilding this page does not
		// add its sub-question count to the app's total a second time.
		if(!Constants.SEARCH_RECORDS.contains(essayTopic.getOid())){
			Constants.SEARCH_RECORDS.add(essayTopic.getOid());
			MyApplication.getInstance().addProrecordNum(essayTopic.getChoiceTopicList().size());
		}
		
		if("16".equals(essayTopic.getType())){
			showSentence(getActivity(), essayTopic, answerContainer);
			generateSubjects();
		}
		else{
			generateSubQuestion(view, filesBuffer, listenerInL3);
			// The colon-joined playlist is stored as the container's plain tag, separate from its
			// tag_one oid.
			if(filesBuffer != null)
				view.findViewById(R.id.container_layout).setTag(filesBuffer.toString());
		}
		// the playlist holds the sub-questions' audio too
		if(autoPlay){
			// The playlist is split back on ":", giving the passage audio first and then each
			// sub-question's audio in order, and the first entry starts playing.
			ldActivity.clearAudioFile();
			setAudioFiles(filesBuffer.toString().split(":"));
		}
		DragListener();
		return view;
	}
	
	// Example for type "8" with text "A\nB [x]": the "\t" prefix and "<br>\t" breaks give
	// "\tA<br>\tB [x]", then "\t\t" is prepended and "[x]" becomes "<font
	// color='#1581C6'>[x]</font>".
	private String getTitle(){
		boolean needIntend = false;
		if("8".equals(essayTopic.getType()) || "3".equals(essayTopic.getType()))
			needIntend = true;
		String text = new StringBuilder("\t").append
			(essayTopic.getTopicBody().getText().replaceAll("\n", needIntend ? "<br>\t" : "<br>")).toString();
		if("8".equals(essayTopic.getType()))
			text = "\t\t" + text.replaceAll("\\[", "<font color='#1581C6'>[").replaceAll("\\]", "]</font>");
		else if("16".equals(essayTopic.getType()))
			text = text.replaceAll("\\[", "<font color='#1581C6'><u>&nbsp;").replaceAll("\\]", "&nbsp;</u></font>");
		else if("17".equals(essayTopic.getType()))
			text = text.replaceAll("\\[", "<").replaceAll("\\]", ">");
		return text;
	}
	// Builds one practice_et_item row per sub-question and resets prevChosen and answer to that
	// count.
	private void generateSubQuestion(View view, final StringBuffer audioFileBuffer, boolean listenerInL3){
		int count = essayTopic.getChoiceTopicList().size();
		prevChosen = new int[count];
		answer = new boolean[count];
		// One horn drawable, bounded to 48x44 dp, is shared by every sub-question button that has
		// audio.
		Drawable img = getResources().getDrawable(R.drawable.ic_horn);
		img.setBounds(0, 0, Utils.dp2px(48.0F), Utils.dp2px(44.0F));
		for(int i=0; i<count; i++){
			// Choice rows inside different sub-questions reuse the same ids, so every later lookup
			// is scoped to its sub-question view.
			int subjectId = Utils.getSubjectResId(i);
			LinearLayout subjectView = (LinearLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.practice_et_item, null, false);
			subjectView.setId(subjectId);
			generateChoiceItems(subjectView, essayTopic.getChoiceTopicList().get(i), i, img, audioFileBuffer);
			if(listenerInL3){
				mainContainer.addView(subjectView);
			}
			else{
				answerContainer.addView(subjectView);
			}
			
		}
	}
	// Type "16" mode: one row per sub-question with a letter button for each sub-question,
	// followed by a thin divider.
	private void generateSubjects(){
		float density = Utils.getDensity(getActivity());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				Utils.dp2px(density, 42), Utils.dp2px(density, 40));
		lp.setMargins(Utils.dp2px(density, 10), 0, 0, 0);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, Utils.dp2px(density, 1));
		lp2.setMargins(Utils.dp2px(density, 12), 0, Utils.dp2px(density, 12), 0);
		int subjectIndex = 0;
		subjectIds = new int[essayTopic.getChoiceTopicList().size()];
		prevChosen = new int[subjectIds.length];
		for(ChoiceTopic choice: essayTopic.getChoiceTopicList()){
			View subjectLayout = 
					LayoutInflater.from(getActivity()).inflate(R.layout.practice_et_item_rw, null);
			LinearLayout subjectView = (LinearLayout) subjectLayout.findViewById(R.id.choice_items);
			int subjectId = Utils.getSubjectResId(subjectIndex);
			subjectIds[subjectIndex] = subjectId;
			// Reference answer and sub-question oid, both read back by showResult when grading
			// this row.
			subjectLayout.setTag(R.id.tag_one, choice.getReferAnswer());
			subjectLayout.setTag(R.id.tag_two, choice.getOid());
			subjectLayout.setId(subjectId);
			((TextView)subjectView.findViewById(R.id.subject_order)).setText(subjectIndex+1 +".");
			generateChoices(subjectLayout, subjectView, subjectIndex, lp);
			answerContainer.addView(subjectLayout);
			
			// A divider follows every row, the last one included.
			View lineView = new TextView(getActivity());
			lineView.setLayoutParams(lp2);
			lineView.setBackgroundColor(getResources().getColor(R.color.light_gray));
			answerContainer.addView(lineView);
			subjectIndex++;
		}
	}
	// Fills one sub-question row: a numbered title button, an optional horn, and one clickable row
	// per choice item.
	private void generateChoiceItems(LinearLayout view, ChoiceTopic choiceTopic, final int index, Drawable img, final StringBuffer audioBuffer){
		final Button smallHorn = (Button)view.findViewById(R.id.essay_choice_sub_quest);
		StringBuffer subjectTitle = new StringBuffer();
		subjectTitle.append(index + 1).append(". ");
		// In the listening menu only the number is shown, e.g. "2. ", without the question text.
		if(Constants.CUR_SLIDE_MENU_ID != R.id.slide_menu_listening){
			subjectTitle.append(choiceTopic.getTopicBody().getText());
		}
		smallHorn.setText(subjectTitle.toString());
		
		// Without audio the button has no icon and is aligned left and bottom with 12 px top
		// padding.
		if(TextUtils.isEmpty(choiceTopic.getTopicBody().getAudio())){
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(smallHorn.getLayoutParams());
			lp.gravity = Gravity.LEFT|Gravity.BOTTOM;
			smallHorn.setLayoutParams(lp);
			smallHorn.setPadding(0, 12, 0, 0);
		}
		else{
			// Extends the caller's playlist buffer in place, so sub-question audio follows the
			// passage audio.
			audioBuffer.append(":").append(destination).append(choiceTopic.getTopicBody().getAudio());
			
			smallHorn.setCompoundDrawables(null, null, img, null);
			final String subAudioFile = destination + choiceTopic.getTopicBody().getAudio();
			smallHorn.setTag(subAudioFile);
			smallHorn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					ldActivity.cancelPlayTask();
					ldActivity.clearAudioFile();
					ldActivity.playAudio(subAudioFile);
				}});
		}
		for(int i=0; i<choiceTopic.getChoiceItems().size(); i++){
			TopicItem choiceItem = choiceTopic.getChoiceItems().get(i);
			int resId = Utils.getChoiceItemResId(i);
			LinearLayout choiceItemView = (LinearLayout) LayoutInflater.from(getActivity())
					.inflate(R.layout.practice_choice_item, null, false);
			choiceItemView.setId(resId);
			TextView letter = (TextView) choiceItemView.findViewById(R.id.choice_letter);
			letter.setText(Utils.getChoosableLetter(i));
			// tag_one holds the item's checked value, later compared with the string "true";
			// tag_two holds the sub-question oid for its PracticeRecord.
			letter.setTag(R.id.tag_one, choiceItem.getChecked());
			letter.setTag(R.id.tag_two, choiceTopic.getOid());
			TextView desc = (TextView) choiceItemView.findViewById(R.id.choice_description);
			desc.setText(choiceItem.getText());
			TextView result = (TextView) choiceItemView.findViewById(R.id.choice_result);
			// The item's index is stored on the result view and saved as the record's answer when
			// picked.
			result.setTag(choiceItem.getIndex());
			choiceItemView.setOnClickListener(new ItemClickListener(view,index));
			
			view.addView(choiceItemView);
		}
	}	
	
	// Adds one letter per sub-question; each letter's tag_one is its 1-based position, so the
	// second letter carries 2 and matches a reference answer of "2".
	private void generateChoices(final View subjectLayout, final LinearLayout subjectView, final int subjectIndex, LinearLayout.LayoutParams lp){
		for(int i=0; i<essayTopic.getChoiceTopicList().size(); i++){
			TextView choiceItem = new TextView(new ContextThemeWrapper(getActivity(), R.style.choice_item_letter));
			choiceItem.setId(Utils.getChoiceItemResId(i));
			choiceItem.setText(Utils.getChoosableLetter(i));
			choiceItem.setTag(R.id.tag_one, i + 1);
			choiceItem.setLayoutParams(lp);
			choiceItem.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					// The previous letter in this row goes back to the plain background before the
					// new one is marked.
					if(prevChosen[subjectIndex] != 0)
						subjectView.findViewById(prevChosen[subjectIndex]).setBackgroundResource(R.drawable.ic_tmbj);
					prevChosen[subjectIndex] = v.getId();
					v.setBackgroundResource(R.drawable.ic_checked);
					// Once Utils.allAnswered accepts prevChosen, every further click regrades all
					// rows again.
					if(Utils.allAnswered(prevChosen))
						showResult();
				}});
			subjectView.addView(choiceItem);
		}
	}
	
	// Copies the paths into the activity's playlist, rewinds its index to 0 and plays the first; a
	// null or empty array changes nothing.
	public void setAudioFiles(String[] audioFiles){
		if(audioFiles != null && audioFiles.length > 0){
			List<String> fileList = new ArrayList<String>();
			for(String str: audioFiles)
				fileList.add(str);
			ldActivity.audioFiles = fileList;
			ldActivity.curIndex = 0;
			ldActivity.playAudio(audioFiles[0]);
		}
	}
	
	// Grades every type "16" row, updates its PracticeRecord and the shared result set, then plays
	// a sound and, if all rows are correct, moves on.
	private void showResult(){
		int i = 0;
		boolean allCorrect = true;
		for(int subjectId: subjectIds){
			View subjectView = getView().findViewById(subjectId);
			View resultView = subjectView.findViewById(R.id.choice_result);
			// The chosen letter is looked up inside its own row by the stored id, because letter
			// ids repeat from row to row.
			View chosenView = subjectView.findViewById(prevChosen[i]);
			String correctAnswer = subjectView.getTag(R.id.tag_one).toString();
			String chooseAnswer = chosenView.getTag(R.id.tag_one).toString();
			boolean item = correctAnswer.equals(chooseAnswer);
			String oid = subjectView.getTag(R.id.tag_two).toString();
			PracticeRecord record = Constants.PRACTICE_RECORDS.get(oid);
			if(record == null){
				// A new record is tied to the activity's org, course and lesson, and poid links it
				// to the parent topic.
				record = new PracticeRecord(ldActivity.orgId, ldActivity.courseId, ldActivity.lessonId, oid);
				record.poid = essayTopic.getOid();
			}
			record.answer = ((TextView)chosenView).getText().toString();
			if(item){
				resultView.setBackgroundResource(R.drawable.ic_right);
				chosenView.setBackgroundResource(R.drawable.ic_checkinright);
				record.result = 1;
				// On regrading, a row already right keeps right at 1 instead of counting again;
				// e.g. right 1 stays 1 once recordNotSaved is false.
				if(recordNotSaved || record.right < 1)
					record.right++;
				Constants.PRACTICE_RESULT.add(oid);
			}
			else{
				// Each wrong regrading raises wrong again and drops the oid from the shared
				// correct set.
				Constants.PRACTICE_RESULT.remove(oid);
				resultView.setBackgroundResource(R.drawable.ic_wrong);
				chosenView.setBackgroundResource(R.drawable.ic_checkingwrong);
				record.result = 0;
				record.wrong++;
			}
			Constants.PRACTICE_RECORDS.put(oid, record);
			if(!item)
				allCorrect = false;
			i++;
		}
		
		recordNotSaved = false;
		
		if(allCorrect){
			HsSoundUtil.play(getActivity(), R.raw.right);
			// The timer runs off the UI thread, so the page change is posted to it; isAdded and
			// the parent check skip the move once this page is detached.
			ldActivity.getChangePageTimer().schedule(new TimerTask(){

				@Override
				public void run() {
					if (isAdded()) {
						ldActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								ViewParent parent = getView() == null ? null : getView().getParent();
								if(parent != null)
									((ViewPager) parent).setCurrentItem(position + 1);
							}
						});
					}
				}}, Constants.PAUSE_TIME_SHORT);
		}
		else
			HsSoundUtil.play(getActivity(), R.raw.wrong);
	}
	
	// Lists the topic's "|"-separated choices one per line, each after the letter for its index;
	// an empty choices string adds nothing.
	public static void showSentence(Context context, EssayTopic topic, LinearLayout container){
		if(TextUtils.isEmpty(topic.getChoices()))
			return;
		String[] choices = topic.getChoices().split("\\|");
		int i = 0;
		StringBuffer choiceBuffer = new StringBuffer();
		for(String choice: choices){
			choiceBuffer.append(Utils.getChoosableLetter(i)).append(" ").append(choice).append("\n");
			i++;
		}
		
		TextView sentences = new TextView(context);
		sentences.setText(choiceBuffer.toString(), TextView.BufferType.SPANNABLE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		sentences.setPadding(12, 12, 12, 0);
		container.addView(sentences);
	}
	
	// Returns {layout, title string}; the layout is always practice_essay_topic, and type-alias
	// matches take precedence over the type "16"/"17" checks.
	public int[] getTopicType(EssayTopic essayTopic) {
		int[] typeAndTitle = new int[]{R.layout.practice_essay_topic, R.string.topic_type_passage_questions};
		if ("听采访，选出正确答案".equals(essayTopic.getTypeAlias())) {
			typeAndTitle[1] = R.string.topic_type_listen_interview;
		} else if ("听短文，选出正确答案".equals(essayTopic.getTypeAlias())) {
			typeAndTitle[1] = R.string.topic_type_listen_short_passage;
		} else if ("选词填空".equals(essayTopic.getTypeAlias())) {
			typeAndTitle[1] = R.string.topic_type_blank_filling;
		} else if ("主旨题".equals(essayTopic.getTypeAlias())){
			typeAndTitle[1] = R.string.topic_type_main_idea_questions;
		} else if ("16".equals(essayTopic.getType())){
			typeAndTitle[1] = R.string.topic_type_choose_right_sentences;
		} else if ("17".equals(essayTopic.getType())){
			typeAndTitle[1] = R.string.topic_type_choose_correct_answers;
		}
		return typeAndTitle;
	}

	// True only when every flag is true; an empty array also gives true.
	private boolean allAnswerCorrect(){
		boolean result = false;
		for(boolean ans: answer){
			if(!ans)
				return result;
		}
		result = true;
		return result;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	// Handles a click on one choice row of one sub-question; mView is that sub-question's row,
	// used to scope id lookups.
	private class ItemClickListener implements OnClickListener{
		private int subjectIndex;
		private View mView;
		public ItemClickListener(View view, int _subjectIndex){
			mView = view;
			subjectIndex = _subjectIndex;
			
		}
		@Override
		public void onClick(View v) {
			// In the listening menu a pick stops playback and cancels any pending page change.
			if(Constants.CUR_SLIDE_MENU_ID == R.id.slide_menu_listening){
				ldActivity.releasePlayer();
				ldActivity.cancelPlayTask();
				ldActivity.cancelChangePageTimer();
			}
			
			if(prevChosen[subjectIndex] != 0){
				View ciView = mView.findViewById(prevChosen[subjectIndex]); 
				// If the earlier pick can't be found in this row, the whole click is ignored.
				if(ciView == null){
					return;
				}
				ciView.findViewById(R.id.choice_letter).setBackgroundResource(R.drawable.ic_tmbj);
				ciView.findViewById(R.id.choice_result).setBackgroundResource(R.drawable.ic_tmbj);
			}
			// Re-clicking the same item resets and restyles it and grades it again.
			prevChosen[subjectIndex] = v.getId();
			
			setItemStyleWhileClicked(v);

			// The check-result bar is only shown when the activity marks this as its last item.
			if (ldActivity.isTheLastItem) {
				// show check result bar at the bottom of this page
				ldActivity.showCheckResultBar(getView());
			}

		}
		
		/**
		 * Grades the clicked item against its tag, updates the icons, sound and the shared
		 * PracticeRecord for its sub-question.
		 */
		private void setItemStyleWhileClicked(View v){
			TextView letter = (TextView) v.findViewById(R.id.choice_letter);
			TextView result = (TextView) v.findViewById(R.id.choice_result); 
			String choiceIndex = result.getTag().toString();
			String oidString = letter.getTag(R.id.tag_two).toString();
			
			PracticeRecord record = Constants.PRACTICE_RECORDS.get(oidString);
			if(record == null){
				record = new PracticeRecord(ldActivity.orgId, ldActivity.courseId, ldActivity.lessonId);
				record.oid = oidString;
			}
			
			record.answer = choiceIndex;
			
			// Every click on a correct item raises right, repeat clicks included, unlike the
			// guarded count in showResult.
			if ("true".equals(letter.getTag(R.id.tag_one))) {
				answer[subjectIndex] = true;
				Constants.PRACTICE_RESULT.add(oidString);
				letter.setBackgroundResource(R.drawable.ic_checkinright);
				result.setBackgroundResource(R.drawable.ic_right);
				HsSoundUtil.play(getActivity(), R.raw.right);
				
				record.right++;
				record.result = 1;
				
				if (allAnswerCorrect()) {
					// Setting auto-play lets the next page built by onCreateView start its audio
					// on its own.
					MyApplication app =  (MyApplication)getActivity().getApplicationContext();
					app.setAutoPlayAudio(true);
					ldActivity.getChangePageTimer().schedule(new TimerTask() {
						@Override
						public void run() {
							if (isAdded()) {
								ldActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ViewParent parent = getView() == null ? null : getView().getParent();
										if(parent != null)
											((ViewPager) parent).setCurrentItem(position + 1);
									}
								});
							}
						}
					}, Constants.PAUSE_TIME);
				}

			} else {
				Constants.PRACTICE_RESULT.remove(oidString);
				answer[subjectIndex] = false;
				// show wrong mark for this subject
				letter.setBackgroundResource(R.drawable.ic_checkingwrong);
				result.setBackgroundResource(R.drawable.ic_wrong);
				HsSoundUtil.play(getActivity(), R.raw.wrong);
				record.wrong++;
				record.result = 0;
			}
			// The record is written back on every click, whether it was found or newly made.
			Constants.PRACTICE_RECORDS.put(oidString, record);
		}

	}

}
