/*
 * Shows one ordering question inside the lesson's ViewPager: the learner taps choice rows one at a
 * time, and each tap appends the row's letter to the on-screen answer and the item's 1-based index
 * to a dash-joined order string. Once as many rows as there are choices have been tapped,
 * showResult grades the order string against the topic body text stored as a tag on the answer
 * view. It then updates the shared PracticeRecord for the topic's oid and the global
 * correct-answer collection, and on success moves the pager to the next page after a short delay.
 * The redo button clears both buffers and re-enables every choice row.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.pojo.OrderTopic;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.TopicItem;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.HsSoundUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.TimerTask;

@SuppressLint("InflateParams")
public class OrderTopicFragment extends Fragment{
	private OrderTopic topic;
	/**
	 * Letters of the tapped rows in tap order, separated by a carriage-return and tab pair; only
	 * displayed, never graded.
	 */
	private StringBuffer answers=new StringBuffer();
	/**
	 * 1-based item indices in tap order joined by '-', e.g. "3-1-2"; this string is what gets
	 * graded and saved as the answer.
	 */
	private StringBuffer answerOrder=new StringBuffer();
	/**
	 * View ids of the generated choice rows, filled by showChoosableItems so the redo handler can
	 * find each row again.
	 */
	private int[] subjects;
	
	/**
	 * Zero-based page index of this topic, shown as position + 1 and used to advance the pager to
	 * position + 1.
	 */
	private int position;
	private LessonDetailActivity ldActivity;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){	
		ldActivity = (LessonDetailActivity)getActivity();
		Bundle b = getArguments();
		topic = (OrderTopic)b.getSerializable("TOPIC");
		int totalNum = b.getInt("TOPIC_TOTAL_NUM");
		position = b.getInt("TOPIC_CURRENT_POSITION");
		View view = inflater.inflate(R.layout.practice_order_topic, container,false);
		
		TextView curPosition = (TextView)view.findViewById(R.id.tv_current_position);
		// E.g. position 0 with 10 topics shows "1/10".
		String positionDesc=(position+1)+"/"+totalNum;
		curPosition.setText(positionDesc);
		subjects=new int[topic.getChoiceItems().size()];
		View answerView=view.findViewById(R.id.current_answer);
		// The answer view carries the expected order (the topic body text) and the topic oid as
		// tags, so showResult reads both back from the view.
		answerView.setTag(R.id.tag_one, topic.getTopicBody().getText());
		answerView.setTag(R.id.tag_two, topic.getOid());
		
		view.findViewById(R.id.redo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
					((TextView)getView().findViewById(R.id.current_answer)).setText("");
					// Both buffers are emptied together so the next taps build a fresh order and
					// showResult's part count starts again from zero.
					answerOrder.setLength(0);
					answers.setLength(0);
					TextView resultView=(TextView)getView().findViewById(R.id.choice_result);
					resultView.setBackgroundResource(R.drawable.ic_tmbj);
					// Rows were made unclickable when tapped; every row is re-enabled and its text
					// turned black again.
					for(int item : subjects){
						View subject = getView().findViewById(item);
						subject.setClickable(true);
						((TextView) subject.findViewById(R.id.subject_text)).setTextColor(getActivity().getResources().getColor(R.color.black));
					}
			}
		});
		
		// Each oid is counted once, so reopening the same page does not raise the practice count
		// that the results chart uses as its total.
		if(!Constants.SEARCH_RECORDS.contains(topic.getOid())){//用来存储练习记录并记练习次数
			Constants.SEARCH_RECORDS.add(topic.getOid());
			MyApplication.getInstance().addProrecordNum(1);
		}
		
		LinearLayout mainContainer=(LinearLayout)view.findViewById(R.id.main_container);
		showChoosableItems(mainContainer);
		return view;
	}

    /**
     * 展示可用选项列表
     * @param container
     */
    private void showChoosableItems(LinearLayout container){
    	int index=0;
    	if(topic.getChoiceItems() != null){	
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);  
    		lp.setMargins(0, 15, 0, 0);  
    		for(TopicItem topicItem : topic.getChoiceItems()){
    			LinearLayout subjectView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.practice_order_topic_subject, null);
    			// Each row gets an id from Utils.getSubjectResId for its position, and that id is
    			// recorded in subjects.
    			int subjectId=Utils.getSubjectResId(index);
    			subjectView.setId(subjectId);
    			subjects[index]=subjectId;
    			TextView subjectOrder = (TextView)subjectView.findViewById(R.id.subject_order);
    			TextView subjectText = (TextView)subjectView.findViewById(R.id.subject_text);
    			String letter=Utils.getChoosableLetter(index);
    			subjectOrder.setText(letter+".");
    			subjectText.setText(topicItem.getText());
    			subjectView.setTag(R.id.tag_one, letter);
    			// tag_one holds the display letter and tag_two the item's own index, which can
    			// differ from the display position; the click handler reads both back.
    			subjectView.setTag(R.id.tag_two, topicItem.getIndex());
    			subjectView.setLayoutParams(lp);
    			subjectView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String chosenLetter=v.getTag(R.id.tag_one).toString();
						int chosenOrder=Integer.parseInt(v.getTag(R.id.tag_two).toString());
						// Separators go only between entries, so the first tap yields "3" and the
						// next "3-1".
						if(answerOrder.length()>0)
							answerOrder.append("-");
						if(answers.length()>0)
							answers.append("\r\t");
						answers.append(chosenLetter);
						// The item index is 0-based, so it is shifted by one before being
						// appended.
						answerOrder.append(chosenOrder+1);
						TextView curAnswer=(TextView)getView().findViewById(R.id.current_answer);
						curAnswer.setText(answers.toString());
						// Disabling the row stops the same item being picked twice, so the number
						// of parts in answerOrder equals the number of distinct rows chosen.
						v.setClickable(false);
						TextView tv=(TextView)v.findViewById(R.id.subject_text);
						tv.setTextColor(getActivity().getResources().getColor(R.color.light_gray));
						// Called on every tap, but it only grades once all rows have been chosen.
						showResult();
					}
				});
    			container.addView(subjectView);
    			index++;
    		}
    	}
    }
	
	/**
	 * 展示练习结果 
	 */
	private void showResult() {
		String curAnswer=answerOrder.toString();
		// E.g. with three choices, taps giving "3-1" split into 2 parts and nothing happens; the
		// third tap gives "3-1-2" with 3 parts and grading runs.
		if(curAnswer.split("-").length >= topic.getChoiceItems().size()){	
			String correctAnswer=getView().findViewById(R.id.current_answer).getTag(R.id.tag_one).toString();
			boolean correct=false;
			// Correct when the order string occurs anywhere in the topic body text, e.g. body
			// "3-1-2" and answer "3-1-2".
			if(correctAnswer.indexOf(curAnswer) != -1){
				correct=true;
			}
			String oid = getView().findViewById(R.id.current_answer).getTag(R.id.tag_two).toString();
			
			/*保存练习情况到内存*/			
			PracticeRecord record=Constants.PRACTICE_RECORDS.get(oid);
			// Reusing the stored record for this oid lets its right and wrong counts keep adding
			// up across repeated attempts.
			if(record == null){
				record = new PracticeRecord(ldActivity.orgId,ldActivity.courseId,ldActivity.lessonId,oid);
			}		
			record.answer = curAnswer;		
			
			TextView resultView=(TextView)getView().findViewById(R.id.choice_result);
			if(correct){
				// The chart fragment takes the size of PRACTICE_RESULT as the correct count, so a
				// later wrong attempt on this topic removes the oid again.
				Constants.PRACTICE_RESULT.add(oid);
				resultView.setBackgroundResource(R.drawable.ic_right);
				HsSoundUtil.play(getActivity(), R.raw.right);
				//Move to the next page after PAUSE_TIME_SHORT
				ldActivity.getChangePageTimer().schedule(new TimerTask() {
					@Override
					public void run() {
						// The timer task runs off the UI thread after the delay, and by then the
						// fragment may be detached, so it checks isAdded and posts the page change
						// to the UI thread.
						if(isAdded()){
							ldActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {    
											// getView can be null once the view is destroyed; the
											// parent is cast to ViewPager, so the fragment's view
											// must sit directly inside the pager.
											ViewParent parent = getView() == null ? null : getView().getParent();
											if (parent != null) {
												ViewPager pager = (ViewPager) parent;
												pager.setCurrentItem(position + 1);
											}
									}
								});
						}
					}
				}, Constants.PAUSE_TIME_SHORT);
				/*保存练习情况到内存*/				
				record.result = 1;
				record.right++;		
			}else{
				Constants.PRACTICE_RESULT.remove(oid);
				resultView.setBackgroundResource(R.drawable.ic_wrong);
				HsSoundUtil.play(getActivity(), R.raw.wrong);		
				/*保存练习情况到内存*/				
				record.result = 0;
				record.wrong++;					
			}
			// Stores a newly created record, or rewrites the existing one under the same oid.
			Constants.PRACTICE_RECORDS.put(oid,record);
		}
	}
	
}
