/*
 * Shows the end-of-practice summary: a pie chart of correct versus wrong answers, the total
 * answered, the accuracy percentage and a face icon with a message and colour chosen by accuracy
 * band. The total comes from the application's practice counter, which the question fragments
 * raise once per new topic, and the correct count is the size of Constants.PRACTICE_RESULT; wrong
 * is their difference. Destroying the fragment clears both values, so the next round starts from
 * zero.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.Utils;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class PracticeResultChartFragment extends Fragment {
	
	private GraphicalView  mChartView;
	/**
	 * Filled in onCreateView; each slice added to mSeries needs a SimpleSeriesRenderer added to
	 * mRenderer at the same position.
	 */
	private CategorySeries mSeries = new CategorySeries("");
	private DefaultRenderer mRenderer = new DefaultRenderer();
	
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	@SuppressLint({ "ResourceAsColor", "InflateParams" })
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View view = inflater.inflate(R.layout.practice_result_chart, null);
		float chartTextSize = 18f;
		
		LessonDetailActivity lessonDetailActivity = (LessonDetailActivity)getActivity();
		lessonDetailActivity.isTheLastItem = false;
		
		// The next-group button is hidden when Utils.getGroupCount gives fewer than two groups for
		// the topic count, or when curGroupId equals that count.
		if(Utils.getGroupCount(lessonDetailActivity.countOfTopics)<2 || lessonDetailActivity.curGroupId==Utils.getGroupCount(lessonDetailActivity.countOfTopics)){
			view.findViewById(R.id.next_group).setVisibility(View.GONE);
		}
		
		mRenderer.setStartAngle(180);
		mRenderer.setDisplayValues(true);
		mRenderer.setLabelsTextSize(chartTextSize);
		mRenderer.setLabelsColor(getResources().getColor(R.color.black));
		mRenderer.setShowLegend(false);
		mRenderer.setPanEnabled(false);
		
		int allTimes = MyApplication.getInstance().getProrecordNum();
		int rightTimes = Constants.PRACTICE_RESULT.size();
		int wrongTimes = allTimes-rightTimes;
		// Slices are added only for non-zero counts, each followed by its renderer, so slices and
		// renderers stay paired by order; e.g. 0 wrong answers gives a single correct slice.
		if(rightTimes>0){
			// The '_' in the label string is replaced by the count.
			mSeries.add(getString(R.string.number_of_correct).replace("_",rightTimes+""), rightTimes);
			SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
			renderer.setColor(getResources().getColor(R.color.letter_color_opacity));
			renderer.setChartValuesTextSize(chartTextSize);
			renderer.setChartValuesTextAlign(Paint.Align.CENTER);
			mRenderer.addSeriesRenderer(renderer);
		}
		if(wrongTimes>0){
			mSeries.add(getString(R.string.number_of_wrong).replace("_",wrongTimes+""), wrongTimes);
			SimpleSeriesRenderer renderer = new SimpleSeriesRenderer();
			renderer.setColor(getResources().getColor(R.color.orange_red));
			renderer.setChartValuesTextSize(chartTextSize);
	        mRenderer.addSeriesRenderer(renderer);
		}
		
		mChartView = ChartFactory.getPieChartView(getActivity(), mSeries, mRenderer);
		RelativeLayout pieChartLayout=(RelativeLayout)view.findViewById(R.id.pie_chart);
		pieChartLayout.addView(mChartView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		
		int total = wrongTimes+rightTimes;
		
		TextView answeredTimes = (TextView)view.findViewById(R.id.answered_times);
		answeredTimes.setText(getResources().getString(R.string.answered_times).replace("_", total+""));

		TextView accuracy = (TextView)view.findViewById(R.id.accuracy);
		// E.g. 7 right out of 9 gives 7/9*100 ≈ 77.8, rounded to 78. With a total of 0, 0f/0 is
		// NaN and Math.round returns 0, so 0% is shown.
		int accuracyNum = Math.round((rightTimes*1.0f/total)*100);
		accuracy.setText(getResources().getString(R.string.accuracy)+accuracyNum+ "%");
		
		int[] emotionAndMsg = getEmotionAndMsg(accuracyNum);	
		Drawable img_rate = getResources().getDrawable(emotionAndMsg[0]); 
		Button tv = (Button)view.findViewById(R.id.result_msg);
		// setCompoundDrawables draws the drawable at the bounds it already has, so they are set
		// first, here to 38 by 38 pixels.
		img_rate.setBounds(0,0,38,38);
		tv.setCompoundDrawables(img_rate, null, null, null);
		tv.setText(getResources().getString(emotionAndMsg[1]));
		// Index 2 is a colour resource read as a ColorStateList.
		tv.setTextColor(getResources().getColorStateList(emotionAndMsg[2]));
		
		return view;
	}
    
    /**
     * Returns drawable, string and colour resource ids in that order: 0 and 1–50 share msg_1 with
     * different faces and light_orange_red; 51–60, 61–80 and 81–90 get faces and messages 3, 4 and
     * 5 in order_green; 91–99 get 6 and 100 or more get 7, both in letter_color_opacity. E.g. 78
     * yields emotion_4, msg_4 and order_green.
     */
    public int[] getEmotionAndMsg(int accuracyNum){ 	
		int emotion = 0;
		int msg = 0;
		int color = 0;
		int[] returnArray =new int[3]; 
		
		if(accuracyNum <= 50){
			if(accuracyNum ==0){
				emotion = R.drawable.ic_emotion_2;
				msg = R.string.practice_result_msg_1;
			}else if( accuracyNum > 0 && accuracyNum<= 30) {
				emotion = R.drawable.ic_emotion_1;
				msg = R.string.practice_result_msg_1;
			}else if( accuracyNum > 30 && accuracyNum<= 50) {
				emotion = R.drawable.ic_emotion_1;
				msg = R.string.practice_result_msg_1;
			}	
			color = R.color.light_orange_red;
		}else if(accuracyNum > 50 && accuracyNum <= 90) {
			if( accuracyNum<= 60){
				emotion = R.drawable.ic_emotion_3;
				msg = R.string.practice_result_msg_3;
			}else if( accuracyNum > 60 && accuracyNum<= 80) {
				emotion = R.drawable.ic_emotion_4;
				msg = R.string.practice_result_msg_4;
			}else{
				emotion = R.drawable.ic_emotion_5;
				msg = R.string.practice_result_msg_5;
			}				
			color = R.color.order_green;
		}else {
			if(accuracyNum < 100){
				emotion = R.drawable.ic_emotion_6;
				msg = R.string.practice_result_msg_6;
			}else{
				emotion = R.drawable.ic_emotion_7;
				msg = R.string.practice_result_msg_7;
			}				
			color = R.color.letter_color_opacity;
		}	
		
		returnArray[0] = emotion;
		returnArray[1] = msg;
		returnArray[2] = color;
			
		return returnArray;
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	// Resets the two counts this chart reads, so a new round of question pages starts at zero
    	// correct and zero practised.
    	Constants.PRACTICE_RESULT.clear();
		MyApplication.getInstance().setProrecordNum(0);
    }
}
