/*
 * Shows a lesson's words or phrases as rows built by hand inside a LinearLayout. When the first
 * entry has audio, it plays the entries in order on the hosting activity's timer and highlights
 * the current row. onAttach loads the entries and registers a receiver for play-complete
 * broadcasts, onCreate reads the per-entry repeat count, and onCreateView builds one row per
 * entry. Each completion broadcast decides whether to repeat, advance or stop; startPlayTask then
 * highlights the row and schedules a PlayTask that plays the entry at curWordIndex. A row tap
 * cancels the pending task and repeats that entry.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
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
import com.teldaza.hellohsk.pojo.Word;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.XmlDataReader;

import java.util.List;
import java.util.TimerTask;

public class WordsPhrasesFragment extends Fragment {
    
    private List<Word> words;
    private int curWordIndex=0;
    /**
     * Row whose highlight was set last, so that selectedCurrentItem can clear it when the index
     * moves.
     */
    private int preIndex=0;
    private BroadcastReceiver mBroadcastReceiver;
    private String destination;
    private boolean isPaused=false;
    private boolean oneItemClicked=false;
    private int needTimes;
    private int playedTime=0;
    /**
     * True when the first entry has audio; it turns on row taps and the timed play sequence.
     */
    private boolean isListening=false;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        isPaused=false;
        oneItemClicked=false;
        needTimes=ConfigUtil.getInt(getActivity(), "AUDIO_NEED_TIMES");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(
                R.layout.fragment_tab_words_phrases, container, false);
        LinearLayout mainContainer=(LinearLayout)view.findViewById(R.id.main_container);
        
        boolean needPy=false;
        // The level is read from the application object here.
        MyApplication app = (MyApplication)getActivity().getApplicationContext();
        if (app.getLevel()<3){
            needPy=true;
        }
        // words is loaded in onAttach, which Android runs before onCreateView; a failed load
        // leaves the container empty.
        if (words != null) {
            showItems(mainContainer, needPy);
        }
        
        return view;
    }
    
    /**
     * Inflates one row per entry in list order, so child i of mainContainer is entry i;
     * selectedCurrentItem relies on this when it looks up rows by index.
     */
    private void showItems(LinearLayout mainContainer, boolean needPy){
        StringBuffer sbf;
        float density=Utils.getDensity(getActivity());
        int i =0;
        for (Word word : words) {
            ViewGroup lyContent = (ViewGroup)LayoutInflater.from(getActivity()).inflate(needPy?R.layout.lv_words_with_pinyin_item:R.layout.lv_words_item, null);
            // Stores the position on the row so that the click handler can recover curWordIndex
            // from it.
            lyContent.setTag(R.id.tag_one, i);
            ImageView hornImage=(ImageView)lyContent.findViewById(R.id.lv_words_item_start_btn);
            sbf=new StringBuffer();
            // With pinyin, the Chinese text, the pinyin with its line breaks removed and the
            // second-language text are joined by "^" into one string for the PinyinView; without
            // pinyin, the Chinese and second-language text go on two lines.
            sbf.append(word.getChinese()).append(needPy?"^":"\n");
            if (needPy) {
                PinyinView specialItem=(PinyinView)lyContent.findViewById(R.id.lv_words_item_title);
                // In the pinyin layout the speaker icon is pushed down by 16 dp.
                int height=Utils.dp2px(density, 16);
                RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)hornImage.getLayoutParams();
                lp.setMargins(0, height, 0, 0);
                hornImage.setLayoutParams(lp);
                String pyText=word.getPinyin().replaceAll("\n", "");
                sbf.append(pyText).append("^").append(Utils.getSecondLang(getActivity(), word));
                specialItem.setText(sbf.toString());
                // The title's tag carries the full audio path that a tap plays.
                specialItem.setTag(destination+word.getAudio());
                
            }else {
                TextView itemTitle=(TextView)lyContent.findViewById(R.id.lv_words_item_title);
                sbf.append(Utils.getSecondLang(getActivity(), word));
                itemTitle.setText(sbf.toString());
                itemTitle.setTag(destination+word.getAudio());
            }
           
            //hide the horn image if it has no audio.
            if (TextUtils.isEmpty(word.getAudio())) {
                hornImage.setVisibility(View.GONE);
            }
            // Tap handlers are attached only for audio lists; isListening is set in onAttach,
            // before this runs.
            if (isListening) {
                lyContent.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        ((LessonDetailActivity)getActivity()).cancelPlayTask();
                        
                        // The pending timed play is cancelled first so that it cannot start a
                        // different entry over the tapped one.
                        curWordIndex = Integer.parseInt(v.getTag(R.id.tag_one).toString());
                        selectedCurrentItem(); 
                        // Restarts the repeat count so that the tapped entry gets needTimes plays
                        // counted from this tap.
                        playedTime = 0;
                        oneItemClicked = true;
                        
                        String audioFileName = v.findViewById(R.id.lv_words_item_title).getTag().toString();
                        play(audioFileName);
                    }
                 });
            }
            
            mainContainer.addView(lyContent);
            i++;
        }
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        Bundle args = getArguments();
        destination=activity.getIntent().getStringExtra("LESSON_DETAIL_DATA_PATH");
        String descFileName=args.getString("DATA_DESC_XML_NAME");
        words=XmlDataReader.getWords(destination, descFileName);
        
        // Only the first entry decides whether the list plays audio.
        if (words!=null&&words.size()>0&&!TextUtils.isEmpty(words.get(0).getAudio())) {
            isListening=true;
        }
        
        if (isListening) {
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Counted on every broadcast, including ones that do not report completion.
                    playedTime++;
                    boolean complete=intent.getBooleanExtra("ACTION_PLAY_COMPLETE", false);
                    
                    boolean needPlay=false;
                    // With one play per entry, each complete play moves on to the next entry,
                    // except while paused or while a tapped entry is repeating.
                    if (needTimes==1) {
                        if (!oneItemClicked) {
                            if (!isPaused&&complete) {
                                curWordIndex++;
                                needPlay=true;
                            }
                        }
                     }else {
                         // A tapped entry keeps replaying until playedTime reaches needTimes, then
                         // stops without advancing.
                         if (oneItemClicked) {
                             if (playedTime<needTimes) {
                                 needPlay=true;
                             }else {
                                 needPlay=false;
                             }
                         }else {
                             if(!isPaused&&complete){
                                 needPlay=true;
                                 // With needTimes 3 and playedTime 0, completions one and two
                                 // replay the entry, and the third moves to the next entry and
                                 // resets the count.
                                 if(playedTime==needTimes){
                                     curWordIndex++;
                                     playedTime=0;
                                 }
    
                             }
                         }
                     }
                    if (needPlay) {
                        startPlayTask();
                    }
                }
            };
            // Registered with the local broadcast manager; onDestroy unregisters it.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
       }
    }
    
    @Override
    public void onResume(){
        super.onResume();
        isPaused=false;
        oneItemClicked=false;
        if (isListening) {
            startPlayTask();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        ((LessonDetailActivity)this.getActivity()).pausePlayer();
        // While this is set, completion broadcasts neither replay nor advance.
        isPaused=true;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if(mBroadcastReceiver!=null){
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        }
    }
    
    private void play(String audioFile){
        // Unlike the list-based words screen, this only starts the audio; the caller does the
        // highlighting before scheduling.
        if(getActivity()!=null){
            ((LessonDetailActivity)getActivity()).playAudio(audioFile);
        }
    }
    
    private void startPlayTask(){
        // When the index equals words.size(), e.g. 5 after the last of 5 entries, the sequence
        // ends and no row is highlighted.
        if (curWordIndex!=words.size()) {
            // The highlight moves when the play is scheduled, so the row shows as current during
            // the PAUSE_TIME_MEDIUM delay before its audio starts.
            selectedCurrentItem();
            ((LessonDetailActivity)getActivity()).getTimer().schedule(new PlayTask(), Constants.PAUSE_TIME_MEDIUM);
        }
    }
    private class PlayTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the timer thread and reads curWordIndex when it fires, so a change to the
            // index before then changes which entry plays.
            play(destination + words.get(curWordIndex).getAudio());
        }
    }
    
    @SuppressLint("ResourceAsColor")
    private void selectedCurrentItem() {
        // Clears the old row's background before the new row is marked; preIndex starts at 0, the
        // first row.
        if (preIndex!=curWordIndex) {
            ViewGroup itemsContainer=(ViewGroup)this.getView().findViewById(R.id.main_container);
            itemsContainer.getChildAt(preIndex).setBackgroundColor(Color.TRANSPARENT);
            preIndex=curWordIndex;
        }  
        
        // Looks up the current row by index, since showItems added the rows in list order.
        if (this.getView()!=null) {
            ViewGroup itemsContainer=(ViewGroup)this.getView().findViewById(R.id.main_container);
            View currentItem=itemsContainer.getChildAt(curWordIndex);
            currentItem.setBackgroundColor(R.color.white);

        }
    }
}
