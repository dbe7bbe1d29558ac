/*
 * Shows a lesson's practice topics in a ViewPager, with one child page per topic built by
 * ContentFragmentFactory from the shared static topic list. onCreate decides whether the topics
 * come from the local database or from the lesson's practice.xml, and queues a background save
 * when they were read from XML. Page changes drive the hosting LessonDetailActivity: in listening
 * mode they queue and play audio, and they show or hide its check-result bar. A help popup sends
 * questions about the current topic; reply tasks report back through the ReplyService callbacks,
 * which update replyRecords and the shared message list. Local broadcasts chain queued audio files
 * and hide the hint menu item.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.membership.BuyCombosActivity;
import com.teldaza.hellohsk.adapter.ReplyAdapter;
import com.teldaza.hellohsk.bo.TopicGenerator;
import com.teldaza.hellohsk.custom.FlowLayout;
import com.teldaza.hellohsk.custom.RoundProgressBar;
import com.teldaza.hellohsk.pojo.ReplyContent;
import com.teldaza.hellohsk.pojo.ReplyRecord;
import com.teldaza.hellohsk.pojo.Topic;
import com.teldaza.hellohsk.pojo.TopicGroup;
import com.teldaza.hellohsk.service.ReplyService;
import com.teldaza.hellohsk.task.GetGroupProgressTask;
import com.teldaza.hellohsk.task.GetLocalReplyTask;
import com.teldaza.hellohsk.task.SaveTopicsTask;
import com.teldaza.hellohsk.task.SynchReplyTask;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.ContentFragmentFactory;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.XmlDataReader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.dom4j.Element;

/**
 * Implements ReplyService so that the reply and progress tasks started here can receive this
 * fragment as their callback target.
 */
@SuppressLint("UseSparseArrays")
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
public class PracticeFragment extends Fragment implements ReplyService {
    /**
     * Static so that the static newInstance and the pager adapter can read it. Every onCreate
     * replaces it, so all adapters see the list loaded by the most recently created instance.
     */
    private static List<Topic> topics;
    private ContainerPageAdapter mPageAdapter;
    private LessonDetailActivity lessonDetailActivity;
    private ViewPager practiceViewPager;

    private PopupWindow popupGroup;
    private PopupWindow popupHelp;
    private Button sendBtn;
    private EditText questionView;
    /**
     * The adapter is built on msgList, so msgList is only cleared and refilled in place and never
     * reassigned.
     */
    ReplyAdapter adapter;
    ListView replyLv;
    public List<ReplyContent> msgList;

    /**
     * Indexed by pager position and sized to topics in onCreate. A null slot means no reply record
     * has been loaded or sent for that topic yet.
     */
    private ReplyRecord[] replyRecords;
    /**
     * Maps a menu item id to its visibility and is applied in onPrepareOptionsMenu. Items that are
     * not in the map keep the visibility set by the menu resource.
     */
    private Map<Integer, Boolean> menuItemsVisibility;
    /**
     * Updated only in onPageSelected. onActivityResult uses it to route request code 1 to the
     * page.
     */
    private int currentItem = 0;
    /**
     * Stays -1 until the help item is chosen, then holds the current topic's type. Types 7, 9 and
     * 18 may send questions even when canAskForHelp is false.
     */
    private int topicType = -1;
    /**
     * Re-read in onResume and after a successful purchase result.
     */
    private boolean canAskForHelp = false;
    /**
     * Cleared once the hide-hint broadcast arrives. After that, page changes no longer show or
     * hide the check-result bar.
     */
    private boolean writable = true;
    private String uid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        lessonDetailActivity = (LessonDetailActivity) getActivity();
        // The hide-hint receiver is registered only outside listening mode, and onDestroy
        // unregisters it under the same condition.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(playCompletedReceiver, new IntentFilter("ACTION_PLAY_COMPLETE"));
        if (Constants.CUR_SLIDE_MENU_ID != R.id.slide_menu_listening) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(hideHintIconReceiver, new IntentFilter("ACTION_HIDE_HINT_ICON"));
        }

        String destination = getActivity().getIntent().getStringExtra("LESSON_DETAIL_DATA_PATH");
        // The extra is appended directly, so the intent must carry it and it must already end with
        // a path separator, for example ".../lesson/" becomes ".../lesson/practice.xml".
        String practiceFilePath = new StringBuffer(destination).append("practice.xml").toString();

        List<Element> elements = null;
        boolean isSaved = false;
        // A nonzero count means the activity has already resolved this lesson's topics, so they
        // are taken to be in the database.
        if (lessonDetailActivity.countOfTopics == 0) {//not confirm the total count of topics yet
            // need to check whether the practice records have already been saved in the local database
            int topicCount = TopicGenerator.getTopicCount(getActivity(), lessonDetailActivity.lessonId);
            // A database count of zero falls back to the XML. If the file gives no elements, the
            // count stays 0 and nothing is saved.
            if (topicCount == 0) {
                // no practice records had been saved in the local database before, need to get data from .xml file
                elements = XmlDataReader.getElements(practiceFilePath, "/Array/*");
                if (elements != null) {
                    topicCount = elements.size();
                }
            } else {
                //already had the data in the local database
                isSaved = true;
            }
            lessonDetailActivity.countOfTopics = topicCount;
        } else {
            isSaved = true;
        }

        // A group id is passed only when the lesson has more topics than MAX_TOPICS_WITHOUT_GROUP;
        // otherwise 0 is passed. The XML elements are forwarded for the case where nothing has
        // been saved yet.
        topics = TopicGenerator.getTopics(getActivity(), lessonDetailActivity.lessonId,
                lessonDetailActivity.countOfTopics > Utils.MAX_TOPICS_WITHOUT_GROUP ? lessonDetailActivity.curGroupId : 0,
                lessonDetailActivity.countOfTopics, isSaved, elements);
        // One slot per loaded topic, so pager positions index it directly.
        replyRecords = new ReplyRecord[topics.size()];
        initMenuItemVisibility();


        //save topics to DB
        if (!isSaved && elements != null && !elements.isEmpty()) {
            SaveTopicsTask saveTopicsTask = new SaveTopicsTask(getActivity(), elements);
            saveTopicsTask.execute(lessonDetailActivity.lessonId);
        }

    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        uid = Utils.getUid(getActivity());
        View rootView = inflater.inflate(R.layout.fragment_tab_practice, container, false);
        practiceViewPager = (ViewPager) rootView.findViewById(R.id.pager);

        mPageAdapter = new ContainerPageAdapter(getChildFragmentManager());
        practiceViewPager.setAdapter(mPageAdapter);
        mPageAdapter.notifyDataSetChanged();

        practiceViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Each page change resets the activity's play counter to its required count.
                lessonDetailActivity.playedTimes = lessonDetailActivity.needTimes;
                // instantiateItem returns the page fragment the adapter already holds for this
                // position, or creates it.
                Fragment fragment = (Fragment) practiceViewPager.getAdapter().instantiateItem(practiceViewPager, position);
                if (fragment != null) {
                    currentItem = position;
                    // In listening mode the previous queue and change-page timer are cleared
                    // first. Then the first file to play is chosen and any further files are
                    // queued for playCompletedReceiver.
                    if (Constants.CUR_SLIDE_MENU_ID == R.id.slide_menu_listening) {//auto play
                        String audio = "";
                        lessonDetailActivity.clearAudioFile();
                        lessonDetailActivity.cancelChangePageTimer();
                        View cv = fragment.getView();
                        if (fragment instanceof ChoiceTopicFragment) {
                            if (cv != null) {
                                // A choice page keeps its audio file in the icon's tag. The file
                                // is also queued only when it must be played more than once, so
                                // playback repeats it.
                                audio = cv.findViewById(R.id.practice_audio_icon).getTag().toString();
                                if (lessonDetailActivity.needTimes > 1) {
                                    lessonDetailActivity.audioFiles.add(audio);
                                }
                            }
                        } else if (fragment instanceof EssayTopicFragment) {
                            lessonDetailActivity.releasePlayer();
                            if (cv != null) {
                                Object audioFiles = cv.findViewById(R.id.container_layout).getTag();
                                if (audioFiles != null) {
                                    // An essay page stores a colon-separated list: "a:b:c" plays a
                                    // now and queues b and c.
                                    String[] fileArray = audioFiles.toString().split(":");
                                    int index = 0;
                                    for (String str : fileArray) {
                                        if (index == 0) {
                                            audio = str;
                                        } else {
                                            lessonDetailActivity.audioFiles.add(str);
                                        }
                                        index++;
                                    }
                                }
                            }
                        } else if (fragment instanceof TyxtTopicFragment) {
                            lessonDetailActivity.releasePlayer();
                            // A Tyxt page's file is both played now and queued.
                            audio = ((TyxtTopicFragment) fragment).getAudioFile();
                            lessonDetailActivity.audioFiles.add(audio);
                        }
                        // audio stays "" when the page view is not yet created or the page is some
                        // other type, and playAudio is still called with it.
                        lessonDetailActivity.playAudio(audio);
                    }

                    // These three page types refresh their own help status on every selection.
                    if (fragment instanceof XdwTopicFragment) {
                        ((XdwTopicFragment) fragment).setTopicHelpStatus();
                    } else if (fragment instanceof KtyczjTopicFragment) {
                        ((KtyczjTopicFragment) fragment).setTopicHelpStatus();
                    } else if (fragment instanceof SxtTopicFragment) {
                        ((SxtTopicFragment) fragment).setTopicHelpStatus();
                    }
                }
                // The bar appears only on the last page: with 10 topics, position 9 gives 9 + 1 ==
                // 10 and shows it, while other positions hide it.
                if (writable && !(fragment instanceof XdwTopicFragment)
                        && !(fragment instanceof KtyczjTopicFragment)
                        && !(fragment instanceof SxtTopicFragment)) {
                    if (topics != null && position + 1 == topics.size()) {//the last item
                        lessonDetailActivity.showCheckResultBar(getView());
                        lessonDetailActivity.isTheLastItem = true;
                    } else {
                        lessonDetailActivity.hideCheckResultBar(getView());
                        lessonDetailActivity.isTheLastItem = false;
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        View helpView = inflater.inflate(R.layout.topic_help_pop, null);
        // The popup fills the screen and takes focus. An empty background drawable is set together
        // with outside-touchable so that touches outside the popup dismiss it.
        popupHelp = new PopupWindow(helpView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupHelp.setTouchable(true);
        popupHelp.setOutsideTouchable(true);
        popupHelp.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        //find view
        replyLv = (ListView) helpView.findViewById(R.id.faq_list);
        msgList = new ArrayList<>();
        adapter = new ReplyAdapter(getActivity(), msgList, uid);
        replyLv.setAdapter(adapter);

        sendBtn = (Button) helpView.findViewById(R.id.send);
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sending is allowed for topic types 7, 9 and 18 or when the user may ask for
                // help; otherwise the purchase dialog is shown.
                if (topicType == 7 || topicType == 9 || topicType == 18 || canAskForHelp) {
                    View helpView = popupHelp.getContentView();
                    // Stored in the field so that setCurrentReply can clear the text after a reply
                    // with flag 2.
                    questionView = (EditText) helpView.findViewById(R.id.question);
                    if (!TextUtils.isEmpty(questionView.getText())) {
                        String contents = questionView.getText().toString();
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        int topicIndex = practiceViewPager.getCurrentItem();
                        // Reuses the record already held for this page so its earlier fields are
                        // kept. The record is stored in replyRecords only when a callback hands it
                        // back.
                        ReplyRecord replyRecord = replyRecords[topicIndex];
                        if (replyRecord == null) {
                            replyRecord = new ReplyRecord();
                        }
                        Topic topic = topics.get(topicIndex);
                        String topicId = topic.getOid();
                        replyRecord.setCourseId(lessonDetailActivity.courseId);
                        replyRecord.setLessonId(lessonDetailActivity.lessonId);
                        replyRecord.setOrgId(lessonDetailActivity.orgId);
                        replyRecord.setUid(uid);
                        replyRecord.setNewContent(contents);
                        replyRecord.setTopicId(topicId);
                        replyRecord.setTimeStamp(Utils.getTimestamp());
                        // Disabled so a question cannot be sent twice; setCurrentReply enables the
                        // button again on every outcome.
                        sendBtn.setEnabled(false);
                        SynchReplyTask askTask = new SynchReplyTask(getActivity(), replyRecord, PracticeFragment.this, 1);
                        askTask.execute();
                    }
                } else {
                    buyCombosDialog();
                }
            }
        });
        // The group popup is built only for lessons with more topics than
        // MAX_TOPICS_WITHOUT_GROUP, so popupGroup stays null otherwise.
        if (lessonDetailActivity.countOfTopics > Utils.MAX_TOPICS_WITHOUT_GROUP) {
            View popupView = inflater.inflate(R.layout.topic_group_pop, null);
            FlowLayout containerView = (FlowLayout) popupView.findViewById(R.id.topic_group_container);
            float density = Utils.getDensity(getActivity());
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(Utils.dp2px(density, 68), Utils.dp2px(density, 68));
            int fontSizeInPx = Utils.sp2px(density, 16);
            int groupCount = Utils.getGroupCount(lessonDetailActivity.countOfTopics);
            for (int i = 0; i < groupCount; i++) {
                RoundProgressBar groupItem = new RoundProgressBar(getActivity());
                groupItem.setTag(R.id.tag_one, lessonDetailActivity.lessonId);
                // tag_two holds the 1-based group number, which the click handler and
                // showGrouProgress read back.
                groupItem.setTag(R.id.tag_two, i + 1);
                groupItem.setLayoutParams(lp);
                StringBuffer text = new StringBuffer();
                // Every group but the last ends at a full multiple; the last ends at the topic
                // count. With 20 per group and 45 topics in three groups the labels are 1-20,
                // 21-40 and 41-45.
                text.append(i * Utils.TOPICS_PER_GROUP + 1)
                        .append("-")
                        .append((i < (groupCount - 1)) ? ((i + 1) * Utils.TOPICS_PER_GROUP) : lessonDetailActivity.countOfTopics);
                groupItem.setText(text.toString());
                groupItem.setTextSize(fontSizeInPx);
                groupItem.setRoundWidth(8.0F);
                groupItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((LessonDetailActivity) getActivity()).showGroup(Integer.parseInt(v.getTag(R.id.tag_two).toString()), false);
                        popupGroup.dismiss();
                    }
                });
                containerView.addView(groupItem);
            }
            popupGroup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupGroup.setTouchable(true);
            popupGroup.setOutsideTouchable(true);
            popupGroup.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
        }

        return rootView;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    private void initMenuItemVisibility() {
        menuItemsVisibility = new HashMap<>();
        if (topics != null && topics.size() > 0) {
            // Only the first topic's type decides whether help is hidden. A non-numeric type
            // string would throw here.
            int type = Integer.parseInt((topics.get(0)).getType());
            if (type == 7 || type == 9 || type == 18) {
                menuItemsVisibility.put(R.id.action_help, false);
            }
        }

        menuItemsVisibility.put(R.id.action_group, (lessonDetailActivity.countOfTopics > Utils.MAX_TOPICS_WITHOUT_GROUP));
        // Requests a menu rebuild so onPrepareOptionsMenu applies the new map.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.practice_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // control menu item's visibility
        if (menuItemsVisibility != null && !menuItemsVisibility.isEmpty()) {
            // Every key must name an item in practice_menu, because findItem returns null for
            // unknown ids.
            Iterator<Entry<Integer, Boolean>> iter = menuItemsVisibility.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, Boolean> entry = (Entry<Integer, Boolean>) iter.next();
                menu.findItem(entry.getKey()).setVisible(entry.getValue());
            }
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_hint) {
            // Setting isTipDialogShowedUp stops playCompletedReceiver from playing further queued
            // files.
            lessonDetailActivity.pausePlayer();
            int topicIndex = practiceViewPager.getCurrentItem();
            lessonDetailActivity.isTipDialogShowedUp = true;
            Topic topic = topics.get(topicIndex);
            // Type 13 shows the reference answer inside the page itself after hiding the keyboard;
            // other types open a tips dialog.
            if ("13".equals(topic.getType())) {
                Fragment mFragment = (Fragment) practiceViewPager.getAdapter().instantiateItem(practiceViewPager, practiceViewPager.getCurrentItem());
                if (mFragment != null) {
                    View view = mFragment.getView();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        StringBuffer answerText = new StringBuffer();
                        // Built as HTML, so the bold label and the reference answer text are both
                        // parsed by Html.fromHtml.
                        answerText.append("<b>")
                                .append(getString(R.string.correct_answer))
                                .append("</b>")
                                .append("\t\t")
                                .append(topic.getReferAnswer());
                        TextView correctAnswerView = (TextView) view.findViewById(R.id.tips_title_correct_answer);
                        correctAnswerView.setText(Html.fromHtml(answerText.toString()));
                        correctAnswerView.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                DialogFragment tipsDialogFragment = TipsDialogFragment.newInstance(topic);
                tipsDialogFragment.show(getFragmentManager(), "dialog");
            }
        } else if (item.getItemId() == R.id.action_group) {
            if (popupGroup != null) {
                View selectedMenu = getActivity().findViewById(R.id.action_group);
                // The popup is shown first, then a task for the lesson's group progress is started
                // with this fragment as its callback.
                popupGroup.showAsDropDown(selectedMenu);
                GetGroupProgressTask getGroupProgressTask = new GetGroupProgressTask(getActivity(), this);
                getGroupProgressTask.execute(lessonDetailActivity.lessonId);

            }

        } else if (item.getItemId() == R.id.action_help && popupHelp != null && topics != null && practiceViewPager.getCurrentItem() < topics.size()) {
            int curIndex = practiceViewPager.getCurrentItem();
            topicType = Integer.parseInt(topics.get(curIndex).getType());
            ReplyRecord replyRecord = replyRecords[curIndex];
            // Clearing first keeps messages from the previously viewed topic out of the popup
            // while the local replies load.
            msgList.clear();
            adapter.notifyDataSetChanged();
            if (replyRecord == null) {
                // Builds a record from the current ids so the local lookup has a topic to query.
                replyRecord = new ReplyRecord(uid, lessonDetailActivity.orgId, lessonDetailActivity.courseId, lessonDetailActivity.lessonId, (topics.get(curIndex)).getOid());
            }
            GetLocalReplyTask glrrTask = new GetLocalReplyTask(getActivity(), replyRecord, this);
            glrrTask.execute();

            View selectedMenu = getActivity().findViewById(R.id.action_help);
            popupHelp.showAsDropDown(selectedMenu);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The purchase screen is started with request code 0, which onActivityResult handles.
     */
    private void buyCombosDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.buy_combos_with_artificially);
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog.setPositiveButton(R.string.buy_combos_plan, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(getActivity(), BuyCombosActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("SELECTED_INDEX", 1);
                startActivityForResult(intent, 0);
            }
        });
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 0 returns from the purchase screen. Request code 1 is forwarded to the page
        // at currentItem.
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                canAskForHelp = UserInfoUtil.getInstance(getActivity()).canAskForHelp();
            }
        } else if (requestCode == 1) {
            Fragment mFragment = (Fragment) practiceViewPager.getAdapter().instantiateItem(practiceViewPager, currentItem);
            if (mFragment != null) {
                mFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Returns 0 when the platform has no status_bar_height dimension.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    /**
     * Requires popupGroup, so it should only be called for grouped lessons. Colors are read only
     * while the fragment is attached, because getResources needs a host.
     */
    public void showGrouProgress(Map<Integer, TopicGroup> groups) {
        FlowLayout groupContainer = (FlowLayout) popupGroup.getContentView().findViewById(R.id.topic_group_container);
        for (int i = 0; i < groupContainer.getChildCount(); i++) {
            RoundProgressBar groupView = (RoundProgressBar) groupContainer.getChildAt(i);
            if (isAdded()) {
                groupView.setRoundColor(getResources().getColor(R.color.letter_color_opacity));
                groupView.setRoundProgressColor(getResources().getColor(R.color.letter_color_opacity));
            }
            // curGroupId is 1-based, so group 2 highlights child index 1.
            if (i == lessonDetailActivity.curGroupId - 1) {//item was selected.
                groupView.setSelected(true);
                if (isAdded()) {
                    groupView.setRoundBackgroundColor(getResources().getColor(R.color.light_gray));
                }
            }
            int groupId = (Integer.parseInt(groupView.getTag(R.id.tag_two).toString()));
            TopicGroup topicGroup = groups.get(groupId);
            if (topicGroup != null && topicGroup.total != 0) {
                // Float division avoids integer truncation: 3 finished of 4 gives 0.75 * 100 = 75.
                // Groups that are missing or have a zero total keep their current progress.
                groupView.setProgress((int) (((topicGroup.finished + 0.0f) / topicGroup.total) * 100));
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Picks up a permission change made elsewhere while this fragment was paused.
        canAskForHelp = UserInfoUtil.getInstance(getActivity()).canAskForHelp();
        lessonDetailActivity.startPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        lessonDetailActivity.pausePlayer();
    }

    // drop the child fragment manager so it is not reused after the activity is destroyed
    @Override
    public void onDetach() {
        super.onDetach();
        // Any reflection failure is swallowed so detaching still completes.
        try {
            Field f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
            f.set(this, null);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also clears the global search records; unregistering mirrors the conditions used in
        // onCreate.
        Constants.SEARCH_RECORDS.clear();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(playCompletedReceiver);
        if (Constants.CUR_SLIDE_MENU_ID != R.id.slide_menu_listening) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(hideHintIconReceiver);
        }
    }

    /**
     * Reads the static topic list, so that list must be loaded before the pager asks for pages.
     * ContentFragmentFactory chooses the page class from these arguments.
     */
    public static Fragment newInstance(int position) {
        Bundle args = new Bundle();
        args.putSerializable("TOPIC", topics.get(position));
        args.putInt("TOPIC_TOTAL_NUM", topics.size());
        args.putInt("TOPIC_CURRENT_POSITION", position);
        return ContentFragmentFactory.generateContentFragment(args);
    }

    private class ContainerPageAdapter extends FragmentStatePagerAdapter {

        public ContainerPageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int postion) {
            return PracticeFragment.newInstance(postion);
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        /**
         * Left empty so saved page states are not restored, and pages are rebuilt from their
         * arguments after recreation.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }

    /**
     * Runs at most once: it hides the hint item, stops the check-bar toggling in onPageSelected,
     * then unregisters itself.
     */
    private BroadcastReceiver hideHintIconReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            menuItemsVisibility.put(R.id.action_hint, false);
            getActivity().invalidateOptionsMenu();
            writable = false;
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(hideHintIconReceiver);
        }
    };


    /**
     * On each completed playback it plays the queued file at curIndex, using the extra's delay or
     * PAUSE_TIME_MEDIUM by default, then advances curIndex. It stops at the end of the queue or
     * while the tip dialog is showing.
     */
    private BroadcastReceiver playCompletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (lessonDetailActivity.audioFiles == null || lessonDetailActivity.curIndex >= lessonDetailActivity.audioFiles.size() || lessonDetailActivity.isTipDialogShowedUp) {
                return;
            } else {
                Long delay = intent.getLongExtra("TASK_DELAY", Constants.PAUSE_TIME_MEDIUM);
                if (delay == null) {
                    lessonDetailActivity.startPlayTask(lessonDetailActivity.audioFiles.get(lessonDetailActivity.curIndex));
                } else {
                    lessonDetailActivity.startPlayTask(lessonDetailActivity.audioFiles.get(lessonDetailActivity.curIndex), delay);
                }
                lessonDetailActivity.curIndex++;
            }
        }
    };

    @Override
    public void setCurrentReply(ReplyRecord replyRecord, int flag, String message) {
        // Flag -1 is a failure; it shows the given message or, when that is empty, a
        // network-unavailable message.
        sendBtn.setEnabled(true);
        if (flag == -1) {
            if (TextUtils.isEmpty(message)) {
                UIUtils.showToast(getActivity(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
            } else {
                UIUtils.showToast(getActivity(), message, Toast.LENGTH_SHORT);
            }
        } else {
            if (flag == 2 && questionView != null) {
                questionView.setText(null);
            }
            // A record that has an org id is stored for the page currently shown (not the page it
            // was sent from) and then displayed. A record without an org id only gets its ids
            // filled in from the activity.
            if (replyRecords != null
                    && replyRecord != null
                    && !TextUtils.isEmpty(replyRecord.getOrgId())) {
                replyRecords[practiceViewPager.getCurrentItem()] = replyRecord;
                showFAQ();
            } else if (replyRecord != null) {
                replyRecord.setOrgId(lessonDetailActivity.orgId);
                replyRecord.setCourseId(lessonDetailActivity.courseId);
                replyRecord.setLessonId(lessonDetailActivity.lessonId);
            }
            // Records that did not come from the server are synced with flag 0, which can call
            // back here again.
            if (replyRecord != null && !replyRecord.isFromServer()) {
                SynchReplyTask askTask = new SynchReplyTask(getActivity(), replyRecord, this, 0);
                askTask.execute();
            }
        }
    }

    private void showFAQ() {
        // Parses the record's raw contents into messages and refills the shared list. Empty
        // contents leave the list as it was. It then scrolls to the newest message.
        ReplyRecord cuRecord = replyRecords[practiceViewPager.getCurrentItem()];
        if (cuRecord != null && !TextUtils.isEmpty(cuRecord.getContents())) {
            cuRecord.setMsgList(Utils.getReplyContents(cuRecord.getContents()));
            msgList.clear();
            if (cuRecord.getMsgList() != null) {
                msgList.addAll(cuRecord.getMsgList());
            }
            adapter.notifyDataSetChanged();
            replyLv.setSelection(adapter.getCount() - 1);
        }
    }

    @Override
    public void alterMenuVisibility(int id, boolean operation) {
        // Ignored while detached, since invalidateOptionsMenu needs the activity.
        if (getActivity() != null) {
            menuItemsVisibility.put(id, operation);
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void sendReplySuccess(ReplyRecord replyRecorded, int position) {
        if (replyRecords != null && replyRecorded != null) {
            // Stores the record at the position the task reports, which can differ from the page
            // now showing.
            replyRecords[position] = replyRecorded;
        }

        if (popupHelp != null) {
            if (topics != null && practiceViewPager.getCurrentItem() < topics.size()) {
                int curIndex = practiceViewPager.getCurrentItem();
                ReplyRecord replyRecord = replyRecords[curIndex];
                if (replyRecord == null) {
                    replyRecord = new ReplyRecord(uid, lessonDetailActivity.orgId, lessonDetailActivity.courseId, lessonDetailActivity.lessonId, (topics.get(curIndex)).getOid());
                }
                GetLocalReplyTask glrrTask = new GetLocalReplyTask(getActivity(), replyRecord, this);
                glrrTask.execute();
            }
            // Anchors the popup to the hint item, or to the help item when the hint item is hidden
            // and so not found.
            View selectedMenu = getActivity().findViewById(R.id.action_hint);
            if (selectedMenu == null) {
                selectedMenu = getActivity().findViewById(R.id.action_help);
            }
            popupHelp.showAsDropDown(selectedMenu);
        }
    }
}
