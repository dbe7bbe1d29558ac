/*
 * Shows one practice topic: the topic body is split on "|" into lettered choice views, and each
 * sub-question of the topic gets its own row below them. The user picks a row, then taps a choice.
 * That choice's view id goes into chosenAnswer for the row, the row's text shows the letter, and
 * focus moves to the next unanswered row. Once every row has an answer, showResult grades each row
 * against the correct answer stored in the row's tag, updates the shared practice maps in
 * Constants and plays a sound. On a full score it also schedules the pager to move on. Topic types
 * "5", "22" and "23" change the layouts, text formats and how answers are written into rows.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.FlowLayout;
import com.teldaza.hellohsk.custom.PinyinView;
import com.teldaza.hellohsk.pojo.ChoiceTopic;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.SingleTopic;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.HsSoundUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.TimerTask;

/**
 * Rows are inflated with a null parent in showSubject, which is what this suppression covers.
 */
@SuppressLint("InflateParams")
public class SingleTopicFragment extends DragFragment {
    /**
     * Used only as the log tag when the automatic page change fails.
     */
    private final static String TAG = "SingleTopicFragment------------";
    /**
     * Read from the "TOPIC" argument in onCreateView; every other method reads its type code and
     * sub-question list.
     */
    private SingleTopic topic;
    private int[] subjectIDs;// 所有小题的资源ID。
    private int curSubjectId = R.id.subject_0;// 当前被选中的小题ID。
    private int[] chosenAnswer;// 选择答案的资源ID数组。本数组只存放被选中的答案，未选中的答案值为0。
    /**
     * True until the first grading in this fragment instance; that first grading always counts a
     * right answer, and later ones count it only while record.right is below 1.
     */
    private boolean recordNotSaved = true;
    /**
     * Zero-based page index from the arguments; the automatic jump goes to position + 1.
     */
    private int position;
    private LessonDetailActivity ldActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // The cast assumes the host is LessonDetailActivity, whose ids and page timer are used
        // when grading.
        ldActivity = (LessonDetailActivity) getActivity();
        // 参数获取
        Bundle args = getArguments();
        topic = (SingleTopic) args.getSerializable("TOPIC");
        int totalNum = args.getInt("TOPIC_TOTAL_NUM");// 题目总数
        position = args.getInt("TOPIC_CURRENT_POSITION");// 当前的索引
        // The layout depends on the topic type, so topic must be read before inflating.
        View view = inflater.inflate(getLayoutResId(), container, false);

        // 判断当前题目在总页面数目中所占的位置。
        TextView curPosition = (TextView) view
                .findViewById(R.id.tv_current_position);
        // Shows a one-based position, e.g. position 2 of 10 displays "3/10".
        String positionDesc = (position + 1) + "/" + totalNum;
        curPosition.setText(positionDesc);
        TextView topicType = (TextView) view.findViewById(R.id.tv_topic_type);
        topicType.setText(getTopicType());

        // Both arrays have one slot per sub-question, indexed the same way as the rows created in
        // showSubject.
        chosenAnswer = new int[topic.getChoiceTopicList().size()];
        subjectIDs = new int[topic.getChoiceTopicList().size()];
        LinearLayout mainContainer = (LinearLayout) view
                .findViewById(R.id.main_container);
        // These four fields belong to DragFragment and are assigned here, ahead of the
        // DragListener() call.
        primaryContainer = view.findViewById(R.id.primary_container);
        secondContainer = view.findViewById(R.id.second_container);
        mHandler = view.findViewById(R.id.handler_drag);
        main_lin = (LinearLayout) view.findViewById(R.id.main_lin);
        showChoices(mainContainer);
        LinearLayout answerLayout = (LinearLayout) view
                .findViewById(R.id.answer_container_layout);
        // Rows must exist before the next line looks up curSubjectId, because showSubject creates
        // those views.
        showSubject(answerLayout);
        // 由于初始化选中第一小题选项，所以需设置选中第一小题选项样式。
        Utils.chooseItem(view.findViewById(curSubjectId));
        DragListener();
        return view;
    }

    /**
     * 显示选项栏
     * 
     * @param mainContainer
     *            选项列表放置在该容器中。
     */
    private void showChoices(ViewGroup mainContainer) {
        View choiceItem = null;
        String[] texts = topic.getTopicBody().getText().split("\\|");
        // Type "5" decides both the wrap-width choice layout and the meaning of each choice's tag.
        boolean isLevel4Reading = "5".equals(topic.getType());
        ViewGroup container = null;
        // Types "5" and "22" let choices wrap side by side in a FlowLayout; all others stack them
        // vertically.
        if (isLevel4Reading || "22".equals(topic.getType())) {
            container = new FlowLayout(getActivity());
        } else {
            container = new LinearLayout(getActivity());
            ((LinearLayout) container).setOrientation(LinearLayout.VERTICAL);
        }

        container.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout.LayoutParams lp;
        float density = Utils.getDensity(getActivity());
        // Level-4 reading choices take only their text width so several fit on one line; others
        // span the full width.
        lp = new LinearLayout.LayoutParams(
                isLevel4Reading ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // This one params object is shared by every choice, except for type "22", which gets its
        // own wrap-content params.
        lp.setMargins(0, Utils.dp2px(density, 5), 0, 0);
        final ColorStateList letterColor = getActivity().getResources()
                .getColorStateList(R.color.letter_color);
        int i = 0;
        for (String text : texts) {
            // Pinyin topics ("22" and "23") use PinyinView for choices; it is cast to TextView
            // below, so it must remain a TextView subclass.
            if (("23".equals(topic.getType())) || ("22".equals(topic.getType()))){
                choiceItem = new PinyinView(getActivity());
                if("22".equals(topic.getType())){
                    lp = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            } else {
                choiceItem = new TextView(getActivity());
            }
            setChoiceItemProperty((TextView)choiceItem, i, letterColor, isLevel4Reading,
                    density, text, lp);
            container.addView(choiceItem);
            // i is the zero-based choice index, giving both the letter and the view id of each
            // choice.
            i++;
        }
        mainContainer.addView(container);
    }

    /**
     * 设置选项属性
     */
    private void setChoiceItemProperty(TextView choiceItem,int index,final ColorStateList letterColor
            ,boolean isLevel4Reading,float density,String text,LinearLayout.LayoutParams lp){
        // Index 0 gives the first letter, so a choice reads like "A.text".
        String letter = Utils.getChoosableLetter(index);
        // These ids are what chosenAnswer stores and what showResult and the row listener look up
        // again.
        choiceItem.setId(Utils.getChoiceItemResId(index));
        choiceItem.setTextColor(getActivity().getResources().getColor(R.color.letter_color));
        choiceItem.setText(letter + "." + text);
        // The tag becomes the recorded answer: the raw choice text for type "5", otherwise the
        // one-based number, e.g. the third choice stores 3 and is graded as "3".
        choiceItem.setTag(R.id.tag_one, isLevel4Reading ? text : (index + 1));
        choiceItem.setLayoutParams(lp);
        choiceItem.setPadding(Utils.dp2px(density, 30),
                Utils.dp2px(density, 20), 0, Utils.dp2px(density, 10));
        // Each choice gets its own listener instance; all of them write into the currently
        // selected row.
        choiceItem.setOnClickListener(new ChoiceItemClicked());
    }

    /**
     * 根据题目数据，创建小题视图以及相关事件注册。
     * 
     * @param container
     *            包含了题目数据以及选项列表的容器
     */
    private void showSubject(LinearLayout container) {
        // When the list is present, each sub-question gets one row appended to the given
        // container.
        if (topic.getChoiceTopicList() != null) {
            LinearLayout layout = null;
            // 将查看到的题目数量添加至已查询总量中。
            if (!Constants.SEARCH_RECORDS.contains(topic.getOid())) {
                // SEARCH_RECORDS persists across fragments, so a topic's sub-question count is
                // added to the application total only the first time its oid is seen.
                Constants.SEARCH_RECORDS.add(topic.getOid());
                MyApplication.getInstance().addProrecordNum(topic.getChoiceTopicList().size());
            }
            
            boolean level4Reading = "5".equals(topic.getType()) ? true : false;
            boolean hasPinyin = ("23".equals(topic.getType())) || ("22".equals(topic.getType())) ? true
                    : false;
            int i = 0;
            for (ChoiceTopic ct : topic.getChoiceTopicList()) {
                // 创建小题布局
                layout = (LinearLayout) LayoutInflater.from(getActivity())
                        .inflate(R.layout.practice_single_topic_subject, null);
                // 使用题目索引设置小题id
                int subjectId = Utils.getSubjectResId(i);
                // The row id lets curSubjectId, subjectIDs and showResult find this row again.
                layout.setId(subjectId);
                // 记录小题索引
                subjectIDs[i] = subjectId;
                // 设置小题索引显示
                TextView subjectOrder = (TextView) layout
                        .findViewById(R.id.subject_order);
                
                //结果图标记录当前小题的oid
                View resultView = layout.findViewById(R.id.choice_result);
                // The result icon carries the sub-question oid, which showResult uses as the
                // practice-record key.
                resultView.setTag(R.id.tag_one, ct.getOid());
                
                subjectOrder.setText((i + 1) + ".");
                String correctAnswer = setSubjectContent(layout, ct,hasPinyin,level4Reading);
                
                //设置正确答案
                layout.setTag(R.id.tag_one, correctAnswer);
                // tag_two holds the zero-based row index, used to address chosenAnswer.
                layout.setTag(R.id.tag_two, i);
                // A final copy of hasPinyin so the anonymous listener can capture it.
                final boolean needPy = hasPinyin;
                // 注册小题点击事件
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // 清除上一个选中小题的样式，并设置当前小题的样式。
                        getView().findViewById(curSubjectId).setBackgroundColor(
                                Color.TRANSPARENT);
                        // Tapping a row makes it the target for the next choice tap.
                        curSubjectId = v.getId();
                        Utils.chooseItem(getView().findViewById(curSubjectId));
                        //设置小题的回答结果图标为未回答。
                        v.findViewById(R.id.choice_result).setBackgroundResource(R.drawable.ic_tmbj);
                        
                        //如果当前小题存在选择的答案，则删除。
                        int choiceIndex = Integer.parseInt(v.getTag(R.id.tag_two).toString());
                        // A row that already has an answer is cleared so it can be answered again.
                        if (chosenAnswer[choiceIndex] != 0) {
                            if(needPy){
                                if("23".equals(topic.getType())){
                                    // This local TextView shadows the chosenAnswer array only
                                    // inside this block; the lines after the if still use the
                                    // array.
                                    TextView chosenAnswer = (TextView) v.findViewById(R.id.chosen_answer);
                                    chosenAnswer.setText(R.string.blank_chosen_answer);
                                }else{
                                    PinyinView subjectTextView = (PinyinView)v.findViewById(R.id.subject_text);
                                    // Type "22" had its letter written inside the full-width
                                    // brackets, e.g. "（B）" becomes "（）" again.
                                    String newText = subjectTextView.getText().toString()
                                            .replaceAll("（[A-E]*）", "（）");
                                    subjectTextView.setText(newText);
                                }
                            }else{
                                TextView tv = (TextView) v
                                        .findViewById(R.id.subject_text);
                                // The greedy pattern resets everything from the first "(" to the
                                // last ")" back to the empty "(\t\t)" blank.
                                String subjectText = tv.getText().toString()
                                        .replaceAll("\\(.*\\)", "(\t\t)");
                                tv.setText(subjectText);
                            }
                            //重置选项为未选择状态
                            Utils.enableView(getView().findViewById(
                                    chosenAnswer[choiceIndex]),
                                    getActivity());
                            chosenAnswer[choiceIndex] = 0;
                        }
                    }
                });
                container.addView(layout);
                i++;
            }
        }
    }

    /**
     * 设置每一道小题的题目内容(设置题目内容,答案显示区域)
     * 
     * @param container
     *            小题布局
     * @param ct
     *            小题对应的数据
     * 
     * @param level4Reading
     *            是否为Level4Reading题型。
     * @return 返回设置好的正确答案。
     */
    private String setSubjectContent(ViewGroup container, ChoiceTopic ct,boolean hasPinyin,
            boolean level4Reading) {
        // The returned string is what showResult compares the recorded answer against.
        String text = ct.getTopicBody().getText();
        String correctAnswer = null;
        String content = null;
        if (hasPinyin) {
            correctAnswer = ct.getReferAnswer();
            content = text;
            if ("22".equals(topic.getType())) {
                // Half-width or spaced brackets are normalized to "（）" so filling and clearing can
                // match a single form.
                content = content.replaceAll("（\\s*）|\\(\\s*\\)", "（）");
            }
            PinyinView subjectText = new PinyinView(getActivity());
            addSubjectText(container, subjectText, content,hasPinyin);
        } else {
            if (level4Reading) {
                // For type "5" the answer sits in square brackets, e.g. "go [home] now" gives
                // "home" and the shown text "go (\t\t) now"; a "|" becomes a line break.
                correctAnswer = text.substring(text.indexOf("[") + 1,
                        text.indexOf("]"));
                content = text.replaceAll("\\[.*\\]", "(\t\t)").replaceAll(
                        "\\|", "\n");
            } else {
                correctAnswer = ct.getReferAnswer();
                // Other types add a blank that the choice listener fills with the letter.
                content = text + "(\t\t)";
            }
            TextView subjectText = new TextView(getActivity());
            addSubjectText(container, subjectText, content,hasPinyin);
        }
        return correctAnswer;
    }

    /**
     * 添加小题题目文本以及答案显示视图
     */
    private void addSubjectText(ViewGroup container,TextView subjectText,String content,boolean hasPinyin){
        subjectText.setId(R.id.subject_text);
        subjectText.setText(content);
        // Inserted at child position 1 of the row layout; type "23" adds its answer view at
        // position 2, just after it.
        container.addView(subjectText, 1);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        subjectText.setLayoutParams(lp);
        // 类型23单独显示所选答案
        if ("23".equals(topic.getType())) {
            // Type "23" leaves the right-hand space to the separate answer view instead of the
            // subject text.
            subjectText.setPadding(Utils.dp2px(10f), 0, 0, 0);
            TextView chosenAnswer = new TextView(getActivity());
            chosenAnswer.setId(R.id.chosen_answer);
            chosenAnswer.setPadding(Utils.dp2px(10f), 0, Utils.dp2px(50f), 0);
            chosenAnswer.setText(R.string.blank_chosen_answer);
            chosenAnswer.setLayoutParams(lp);
            container.addView(chosenAnswer, 2);
        } else {
            subjectText.setPadding(Utils.dp2px(10f), 0, Utils.dp2px(50f), 0);
        }   
    }
    /**
     * 题目作答完毕时，显示每一个小题的结果。
     */
    private void showResult() {
        // Cleared by any wrong row, which then blocks the automatic jump to the next page.
        boolean allCorrect = true;
        View subjectView, chosenView, resultView;
        int i = 0;
        for (int subjectId : subjectIDs) {
            subjectView = getView().findViewById(subjectId);
            resultView = subjectView.findViewById(R.id.choice_result);
            // chosenAnswer[i] belongs to the same row as subjectIDs[i], because both were filled
            // with the same index.
            chosenView = getView().findViewById(chosenAnswer[i]);
            String oid = resultView.getTag(R.id.tag_one).toString();
            PracticeRecord record = Constants.PRACTICE_RECORDS.get(oid);
            // A sub-question graded for the first time gets a new record carrying the lesson ids
            // and this topic's oid as parent.
            if (record == null) {
                record = new PracticeRecord(ldActivity.orgId,
                        ldActivity.courseId, ldActivity.lessonId, oid);
                record.poid = topic.getOid();
            }
            // The choice's tag string becomes the answer, e.g. "3" for the third choice, or its
            // text for type "5".
            record.answer = chosenView.getTag(R.id.tag_one).toString();
            if (subjectView.getTag(R.id.tag_one).equals(record.answer)) {
                resultView.setBackgroundResource(R.drawable.ic_right);
                record.result = 1;
                // Example: a record already at right = 1 is not raised on a regrade after the
                // first one, while wrong goes up on every wrong grading.
                if (recordNotSaved || record.right < 1) {
                    record.right++;
                    Constants.PRACTICE_RESULT.add(oid);
                }
            } else {
                // PRACTICE_RESULT keeps only sub-questions whose latest grading was correct.
                Constants.PRACTICE_RESULT.remove(oid);
                resultView.setBackgroundResource(R.drawable.ic_wrong);
                record.result = 0;
                record.wrong++;
                allCorrect = false;
            }
            Constants.PRACTICE_RECORDS.put(oid, record);
            i++;
        }
        // Later regrades in this fragment no longer count right answers unconditionally.
        recordNotSaved = false;
        if (allCorrect) {
            HsSoundUtil.play(getActivity(), R.raw.right);
            // The timer task runs off the UI thread, so it checks isAdded and then posts the page
            // change to the UI thread.
            ldActivity.getChangePageTimer().schedule(new TimerTask() {

                @Override
                public void run() {
                    if (isAdded()) {
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    // This relies on the fragment's view being a direct child of
                                    // the ViewPager; any failure is only logged.
                                    ViewPager pager = (ViewPager) getView().getParent();
                                    pager.setCurrentItem(position+1);
                                } catch (Exception e) {
                                    Log.e(TAG, "自动跳下一题时抛出异常");
                                }
                            }
                        });
                    }
                }

            }, Constants.PAUSE_TIME_SHORT);
        } else {
            HsSoundUtil.play(getActivity(), R.raw.wrong);
        }
    }

    /**
     * 点击选项后将焦点跳到下一道小题
     * @param curIndex 当前小题索引，即被选中的小题索引号。
     */
    private void jumpToNextSubject(int curIndex) {
        // Finds the first unanswered row after curIndex, or else the lowest unanswered row.
        // Example: with [x,0,x,0] and curIndex 2, index 1 is taken first and then replaced by 3;
        // with [0,x,x,x] and curIndex 3 the result is 0.
        int nextIndex = -1;
        for (int i = 0; i < chosenAnswer.length; i++) {
            if (chosenAnswer[i] == 0) {
                if (nextIndex == -1 || i > curIndex) {
                    nextIndex = i;
                }
                if (i > curIndex) {
                    break;
                }
            }
        }
        // With no unanswered row left, the highlight stays where it is.
        if (nextIndex != -1) {
            View v = getView().findViewById(curSubjectId);
            v.setBackgroundColor(Color.TRANSPARENT);

            curSubjectId = subjectIDs[nextIndex];
            Utils.chooseItem(getView().findViewById(curSubjectId));
        }
    }
    
    /**
     * 根据题目的类型获取fragment的布局。带拼音的题目（类型22、23）
     * 要在填入选项时将题干中的（）中填入选择的选项，因此与没拼音的题目使用不同的布局。
     * @return  布局资源id
     */
    private int getLayoutResId(){
        // Pinyin types need a different layout because the chosen letter is written into the
        // stem's brackets.
        return (("23".equals(topic.getType())) || ("22".equals(topic.getType()))) ? R.layout.practice_single_topic_with_py
                : R.layout.practice_single_topic;
    }
    
    /**
     * 获取题目类型
     * @return 返回获取题目的字符串资源id
     */
    private int getTopicType(){
        // Types "5" and "22" are labeled as blank filling; all others as choosing sentences.
        return ("5".equals(topic.getType())||"22".equals(topic.getType())) ? R.string.topic_type_blank_filling
                : R.string.topic_type_choose_appropriate_sentences;
    }

    /**
     * 当选择文本中的选项时，只会引起当前选中小题的视图变化。
     */
    private class ChoiceItemClicked implements View.OnClickListener {
        public void onClick(View v) {
            // The tapped choice is disabled so it cannot be chosen for another row until it is
            // freed.
            Utils.disableView(v, getActivity());
            View subjectView = getView().findViewById(curSubjectId);
            int currentIndex = Integer.parseInt(subjectView.getTag(R.id.tag_two).toString());
            // Stores the choice's view id and overwrites any earlier id in that slot without
            // re-enabling that earlier choice.
            chosenAnswer[currentIndex] = v.getId();
            if ("23".equals(topic.getType())) {
                TextView subjectText = (TextView) subjectView
                        .findViewById(R.id.chosen_answer);
                // The tag is the one-based number, so subtracting 1 gives back the choice's
                // letter, e.g. tag 2 shows "(B)".
                subjectText.setText("("
                        + Utils.getChoosableLetter(Integer.parseInt(v.getTag(R.id.tag_one).toString()) - 1) + ")");
            } else if("22".equals(topic.getType())){
                PinyinView subjectText = (PinyinView)subjectView
                        .findViewById(R.id.subject_text);
                String text = subjectText.getText().toString();
                subjectText.setText(text.replaceAll
                        ("（\\s*）", "（"+Utils.getChoosableLetter(Integer.parseInt(v.getTag(R.id.tag_one).toString()) - 1)+"）"));
            }else {
                TextView subjectText = (TextView) subjectView
                        .findViewById(R.id.subject_text);
                String text = subjectText.getText().toString();
                // Matches either the empty blank or a blank already holding one letter, so
                // changing the answer replaces the letter; the letter is the first character of
                // the choice text.
                subjectText.setText(text.replaceAll("\\((\\s*|\\t.\\t)\\)", "(\t"
                        + ((TextView) v).getText().toString().substring(0, 1)
                        + "\t)"));
            }
            // 当所有题目都做完时，显示题目的判断结果。
            if (Utils.allAnswered(chosenAnswer)) {
                // Grading runs after each tap once every slot is non-zero; until then focus moves
                // on.
                showResult();
            } else {
                jumpToNextSubject(currentIndex);
            }
        }
    }
}
