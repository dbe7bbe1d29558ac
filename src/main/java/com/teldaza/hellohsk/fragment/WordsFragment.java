/*
 * Shows a lesson's word list, loaded from an XML file, and plays the words one after another with
 * a delay between items when they have audio. onAttach loads the words and registers a receiver
 * for play-complete broadcasts, onCreate reads how many times each word is played, and
 * onCreateView binds the list and schedules the first play. Each completion broadcast decides
 * whether to repeat the current word, move to the next or stop, then schedules a PlayTask on the
 * hosting LessonDetailActivity's timer. The receiver, the row-click handler and the lifecycle
 * methods share the paused and clicked flags and the two counters.
 */
package com.teldaza.hellohsk.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.adapter.WordsArrayAdapter;
import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.pojo.Word;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.XmlDataReader;

import java.util.List;
import java.util.TimerTask;

public class WordsFragment extends Fragment {
    private List<Word> words;
    /**
     * Index of the word now playing or highlighted; the timed sequence stops once it reaches
     * words.size().
     */
    private Integer curWordIndex = 0;
    private BroadcastReceiver mBroadcastReceiver;
    private String destination;
    private ListView wordsListView;
    private WordsArrayAdapter mAdapter;
    private boolean isPaused=false;
    /**
     * Set by a row tap so that completions repeat that word instead of advancing; onResume clears
     * it.
     */
    private boolean oneItemClicked=false;
    private int needTimes;
    /**
     * Counts broadcasts for the current word; the receiver compares it with needTimes to decide on
     * repeats.
     */
    private int playedTime=0;
    private boolean hasAudio=false;
    private String xmlFileName;
    
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);

        Bundle args = getArguments();
        // The data folder comes from the hosting activity's intent and is also the prefix joined
        // to each word's audio name to form the path that is played.
        destination=activity.getIntent().getStringExtra("LESSON_DETAIL_DATA_PATH");
        
        xmlFileName=args.getString("DATA_DESC_XML_NAME");
        words=XmlDataReader.getWords(destination, xmlFileName);
        
        // Only the first word is checked, so the list counts as having audio when its first entry
        // names an audio file.
        if (words!=null&&words.size()>0&&!TextUtils.isEmpty(words.get(0).getAudio())) {
            hasAudio=true;
        }
        
        if(hasAudio){
            mBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Counted on every broadcast, including ones that do not report completion.
                    playedTime++;
                    boolean complete=intent.getBooleanExtra("ACTION_PLAY_COMPLETE", false);
                    boolean needPlay=false;
                    // With one play per word, each complete play moves on to the next word, except
                    // while paused or while a tapped word is repeating.
                    if (needTimes==1) {
                        if (!oneItemClicked) {
                            if (!isPaused&&complete) {
                                curWordIndex++;
                                needPlay=true;
                            }
                        }
                     }else {
                         // A tapped word repeats until it has played needTimes times; e.g. with
                         // needTimes 3, the tap plays once, the first two completions schedule
                         // replays and the third stops.
                         if (oneItemClicked) {
                             if (playedTime<needTimes) {
                                 needPlay=true;
                             }else {
                                 needPlay=false;
                             }
                         }else {
                             if(!isPaused&&complete){
                                 needPlay=true;
                                 // With needTimes 2 and playedTime 0, the first completion makes
                                 // it 1 and replays the same word; the second makes it 2, moves to
                                 // the next word and resets the count before that word is
                                 // scheduled.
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
            // Registered only when the list has audio; onDestroy unregisters it through the null
            // check on this field.
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        isPaused=false;
        oneItemClicked=false;
        // Read here, after onAttach, and used by the receiver for every completion.
        needTimes=ConfigUtil.getInt(getActivity(), "AUDIO_NEED_TIMES");
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        View view = inflater.inflate(R.layout.fragment_tab_words,
                container, false);
        wordsListView = (ListView)view.findViewById(R.id.lv_words);
        
        boolean needShowPinyin=false;
        // Levels below 3 get the layout that also shows pinyin.
        if (ConfigUtil.getLevel(getActivity())<3){
            needShowPinyin=true;;
        }
        
        // With no words no adapter is set; the click handler that uses mAdapter is installed only
        // when hasAudio, which also needs at least one word.
        if(words!=null&&words.size()>0){
            mAdapter = new WordsArrayAdapter(getActivity().getApplicationContext(), 
                    needShowPinyin?R.layout.lv_words_with_pinyin_item:R.layout.lv_words_item,
                    words, destination, needShowPinyin);
            wordsListView.setAdapter(mAdapter);
        }

        if (hasAudio) {
            wordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                    ((LessonDetailActivity)getActivity()).cancelPlayTask();
                    
                    mAdapter.setCurIndex(position);
                    mAdapter.notifyDataSetInvalidated();
                    curWordIndex = position;
                    // Restarts the repeat count so that the tapped word is counted from its own
                    // first play.
                    playedTime=0;
                    oneItemClicked = true;
                    
                    // The title view's tag holds the row's audio path, which is played at once
                    // rather than through the delayed PlayTask.
                    String audioFileName = view.findViewById(R.id.lv_words_item_title).getTag().toString();
                    play(audioFileName);
               } 
            });
            // Starts the timed sequence from curWordIndex once the list is in place.
            startPlayTask();
        }
        
        // Opening this tab marks its part of the lesson's progress as done: a words.xml source
        // sets the words score to 100, and any other source sets the phrase score.
        if (!Constants.COMPLETE_LESSONDETAIL.isEmpty()) {
            LessonDetailActivity ldActivity=(LessonDetailActivity)getActivity();
            CompleteProgress cp=Constants.COMPLETE_LESSONDETAIL.get(ldActivity.lessonId);
            if (cp!=null) {
                if ("words.xml".equals(xmlFileName)) {
                    cp.words=100;
                }else{
                    cp.phrase=100;
                }
            }
        }
        return view;
    }
    
    @Override
    public void onResume(){
        super.onResume();
        isPaused=false;
        oneItemClicked = false;
        if (hasAudio) {
            startPlayTask();
        }
    }
    
    @Override
    public void onPause() {
        super.onPause();
        ((LessonDetailActivity)this.getActivity()).pausePlayer();
        // While this is set, completion broadcasts neither advance nor replay until onResume
        // clears it.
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
        // PlayTask calls this from the timer thread and may fire after the fragment has left its
        // activity, which is why the activity is checked first.
        if (getActivity()==null||TextUtils.isEmpty(audioFile)) {
            return;
        }
        try {
            ((LessonDetailActivity)getActivity()).playAudio(audioFile);
            // The list and adapter may only be changed on the UI thread, so the selection update
            // is posted there; isAdded skips it once the fragment is removed.
            if(isAdded()){
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        wordsListView.setSelection(curWordIndex);
                        // Keeps the playing row 30 pixels below the top of the list.
                        wordsListView.setSelectionFromTop(curWordIndex, 30);
                        mAdapter.setCurIndex(curWordIndex);
                        mAdapter.notifyDataSetInvalidated();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private void startPlayTask(){
        // Once curWordIndex equals words.size(), every word has been played and nothing more is
        // scheduled.
        if (words!=null&&curWordIndex!=words.size()) {
            ((LessonDetailActivity)getActivity()).getTimer().schedule(new PlayTask(), Constants.PAUSE_TIME_MEDIUM);
        }
    }
    private class PlayTask extends TimerTask {
        @Override
        public void run() {
            // Checks the index again because the task runs later and the index may have moved past
            // the last word by then.
            if (words.size()>curWordIndex) {
                play(destination + words.get(curWordIndex).getAudio());
            }
        }
    }

}
