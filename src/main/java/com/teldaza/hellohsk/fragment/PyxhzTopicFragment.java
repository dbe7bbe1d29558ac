/*
 * Builds one fill-in question page for a ViewPager: the subject carries a pinyin hint between "("
 * and ")", and onCreateView swaps that bracketed span for an EditText with the pinyin shown above
 * it. Text widths measured with one TextView's Paint decide how the text before and after the
 * brackets is cut into up to four TextViews, so the input box sits where the bracketed span would
 * wrap. The check button compares the typed text with the reference answer and updates the static
 * result and record collections in Constants. On a correct answer it also schedules a move to the
 * next page on the activity's timer.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.PyxhzTopic;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.HsSoundUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.TimerTask;

/**
 * 看拼音写汉字fragment
 * 
 */
@SuppressLint("NewApi")
public class PyxhzTopicFragment extends Fragment {
    /**
     * Kept so the check listener can read the activity's org, course and lesson ids and its
     * page-change timer.
     */
    private LessonDetailActivity ldActivity;
    /**
     * Zero-based index of this page; the correct-answer timer moves the pager to position + 1.
     */
    private int position;

    @SuppressLint({ "UseValueOf", "InflateParams" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Bundle args = getArguments();
        ldActivity = (LessonDetailActivity) getActivity();

        PyxhzTopic topic = (PyxhzTopic) args.getSerializable("TOPIC");
        int totalNum = args.getInt("TOPIC_TOTAL_NUM");
        position = args.getInt("TOPIC_CURRENT_POSITION");
        final View view = inflater.inflate(R.layout.practice_essay_topic,
                container, false);

        TextView curPosition = (TextView) view
                .findViewById(R.id.tv_current_position);// 显示当前位置
        // The label is one-based, so index 0 of 12 topics shows 1/12.
        String positionDesc = (position + 1) + "/" + totalNum;
        curPosition.setText(positionDesc);

        TextView topicType = (TextView) view
                .findViewById(R.id.tv_topic_type);
        // 设置题目类型名称
        topicType.setText(R.string.topic_type_write_chinese_characters);
        LinearLayout mainContainer = (LinearLayout) view
                .findViewById(R.id.container_layout);
        // 隐藏题干第二容器和拖拽条
        view.findViewById(R.id.second_container).setVisibility(View.GONE);
        view.findViewById(R.id.handler_drag).setVisibility(View.GONE);
        view.findViewById(R.id.handler_line).setVisibility(View.GONE);

        String title = topic.getSubject();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int screenWidth = size.x;

        int blank = Utils.dp2px( 8);// 最后一行文本离屏幕最右面有8dp

        // Every wrap estimate below compares against this width, which is the screen width minus
        // an 8dp right margin.
        screenWidth -= blank;

        // The subject must contain "(" followed later by ")"; if either is missing, or ")" comes
        // first, the substring calls below throw.
        int ilb = title.indexOf("(");
        int irb = title.indexOf(")");

        // The bracket characters are shared: leftPart ends with "(", centerPart keeps both
        // brackets and rightPart starts with ")". For "ab(ni)cd" this gives "ab(", "(ni)" and
        // ")cd".
        String leftPart = title.substring(0, ilb + 1);
        String centerPart = title.substring(ilb, irb + 1);
        String rightPart = title.substring(irb);

        // Widths come from the position label's Paint, so they match the generated TextViews only
        // as far as those use the same text size.
        Paint paint = curPosition.getPaint();
        float leftWidth = paint.measureText(leftPart);
        float centerWidth = paint.measureText(centerPart);
        float rightWidth = paint.measureText(rightPart);

        // Average width per character of the left and right parts, used to turn leftover pixel
        // widths into character counts; each stays 0 for an empty part.
        float lscw = 0, rscw = 0;
        if (leftPart.length() > 0) {
            lscw = leftWidth / leftPart.length();
        }
        if (rightPart.length() > 0) {
            rscw = rightWidth / rightPart.length();
        }

        // The input box is never narrower than 40sp, even when the bracketed pinyin measures less.
        int minWidth = Utils.sp2px(getActivity(), 40);
        if (centerWidth > minWidth) {

        } else {
            centerWidth = minWidth;
        }

        // Full lines filled by the left part and the width it leaves on its last line; with a
        // 1000px line and leftWidth 2300, that is 2 lines and a 300px tail.
        int completeLine = (int) (leftWidth / screenWidth);
        float leftTailWidth = leftWidth % screenWidth;

        // isInFirstLine means the left part and the box share the first line; isFirstChar means
        // the "(" was split off so the box starts a fresh line.
        boolean isInFirstLine = false;
        boolean isFirstChar = false;
        
        String snippet1 = null;
        String snippet2 = null;
        String snippet3 = null;
        String snippet4 = null;
        
        
        // 第一部分+中间部分小于一行（再留2个字符的宽度）
        if (leftTailWidth + centerWidth + 2 * lscw < screenWidth) {
            /**************************** 第一部分独占一行 ************************************/
            // 第一部分刚好完成独占一行
            if (leftTailWidth == 0) {
                // With no tail, the left part ends exactly at a line end, so it stays whole and
                // the box begins the next line.
                snippet1 = leftPart;
            }
            // 第一部分+中间部分不超过一行
            else if (leftTailWidth + centerWidth <= screenWidth) {
                /**************************** 第一部分处于第一行 ************************************/
                if (completeLine == 0) {
                    isInFirstLine = true;
                    snippet1 = leftPart;
                }
                // 第一部分处于中间行
                else {
                    // The left part wraps, and breakIndex estimates how many characters fill its
                    // complete lines. For leftWidth 2300 over 46 characters, lscw is 50 and the
                    // full lines hold 2000px. That makes breakIndex 40, so snippet2 gets the last
                    // 6 characters, which sit before the box.
                    float completeLineWidth = leftWidth - leftTailWidth;
                    // 第一部分完整行字符数量
                    int breakIndex = (int) (completeLineWidth / lscw);
                    if (breakIndex < leftPart.length()) {
                        snippet1 = leftPart.substring(0, breakIndex);
                        snippet2 = leftPart.substring(breakIndex);
                    } else {
                        // If the estimate reaches the end of the string, nothing is split off and
                        // the box starts its own line.
                        snippet1 = leftPart;
                    }
                }
            }
        } else {
            /**************************** 第一部分离中间部分独自成行 ************************************/
            snippet1 = leftPart.substring(0, leftPart.length() - 1);
            // There is no room for the box plus two characters, so the trailing "(" moves from
            // snippet1 into snippet2 and opens the line that holds the box.
            snippet2 = "(";
            isFirstChar = true;
        }

        
        
        
        // 第一部分+中间部分+第三部分不超过一行，或者第一部分处于第一行
        if (leftTailWidth + centerWidth + 2 * rscw <= screenWidth
                || completeLine == 0) {
            if (isFirstChar) {// 如果第一部分单独占一行，那么中间部分的宽度以0的起始位置开始计算
                leftTailWidth = 0;
            }

            // Characters of the right part that fit after the box on its line. With a 1000px line,
            // a 300px tail, a 200px box and rscw 50, that is 10, so a 15-character right part
            // splits into 10 and 5.
            int rightTailCharNums = (int) ((screenWidth - leftTailWidth - centerWidth)
                    / rscw);
            // 无法按当前行剩余字符数拆分右部时，右部整体作为第三部分
            if (rightTailCharNums < 0
                    || rightTailCharNums >= rightPart.length()) {
                // 第三部分在当前行显示
                snippet3 = rightPart;
            } else {// 右部拆分两行，第三部分和第四部分
                // 第三部分在当前行显示
                snippet3 = rightPart.substring(0, rightTailCharNums);
                // 第四部分在下一行显示
                snippet4 = rightPart.substring(rightTailCharNums);
            }
        } else {// 右部另起一行，直接应用第四部分渲染
            // 第四部分在新一行显示
            snippet4 = rightPart;
        }

        
        
        
        
        // Only non-null snippets get a TextView; a null view means that piece is left out of the
        // layout below.
        TextView snippet1TextView=null;
        if (snippet1 != null) {
            snippet1TextView = new TextView(getActivity());
            snippet1TextView.setText(snippet1);
        }
        
        TextView snippet2TextView=null;
        if (snippet2 != null) {
            snippet2TextView = new TextView(getActivity());
            snippet2TextView.setText(snippet2);
        }
        
        TextView snippet3TextView=null;
        if (snippet3 != null) {
            snippet3TextView = new TextView(getActivity());
            snippet3TextView.setText(snippet3);
        }
        
        TextView snippet4TextView=null;
        if (snippet4 != null) {
            snippet4TextView = new TextView(getActivity());
            snippet4TextView.setText(snippet4);
        }
        
        // The fixed id lets the check listener find this box again through getView(); its width is
        // the measured or minimum bracket width.
        EditText editText = new EditText(getActivity());
        editText.setId(R.id.et_py);
        editText.setWidth((int) centerWidth);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        
        TextView pyTextView = new TextView(getActivity());
        LinearLayout specialLine = new LinearLayout(getActivity());
        // The pinyin label drops the outer brackets, so "(ni)" shows as ni.
        String py = centerPart.substring(1, centerPart.length() - 1);
        pyTextView.setText(py);
        
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The pinyin label gets its own row above the box line. It is shifted right by the width
        // of the text before the box plus one pixel, so it sits over the box.
        if (isInFirstLine) {// 第一部分和中间部分独占第一行
            int pyLeftMargin = (int) paint.measureText(snippet1) + 1;
            lp.setMargins(pyLeftMargin, 0, 0, 0);
            pyTextView.setLayoutParams(lp);
            mainContainer.addView(pyTextView);
            specialLine.addView(snippet1TextView);
            specialLine.addView(editText);
        } else {// 第一部分单独占一行或者中间部分单独占一行或者第一部分和中间部分拆成两行
            // Here snippet1 is a row of its own, followed by the pinyin row and then the box line.
            // Without snippet2, the label keeps no left margin and the box opens its line.
            mainContainer.addView(snippet1TextView);
            mainContainer.addView(pyTextView);
            if(snippet2TextView!=null){
                int pyLeftMargin = (int) paint.measureText(snippet2) + 1;
                lp.setMargins(pyLeftMargin, 0, 0, 0);
                pyTextView.setLayoutParams(lp);
                specialLine.addView(snippet2TextView);
            }
            specialLine.addView(editText);
        }

        // Text after the box on the same line; snippet4 goes on a row below it.
        if (snippet3TextView != null) {
            specialLine.addView(snippet3TextView);
        }
        
        mainContainer.addView(specialLine);
        
        if (snippet4TextView != null) {
            mainContainer.addView(snippet4TextView);
        }

        // A topic id is counted only while it is absent from SEARCH_RECORDS, so rebuilding this
        // page does not raise the application's count again.
        if (!Constants.SEARCH_RECORDS.contains(topic.getOid())) {
            Constants.SEARCH_RECORDS.add(topic.getOid());// 标记有效记录搜索可以搜到
            MyApplication.getInstance().addProrecordNum(1);// 原来有效搜索记录数+1
        }

        // 添加检查按钮
        View checkView = LayoutInflater.from(getActivity()).inflate(
                R.layout.practice_check_input, null, true);
        Button checkButton = (Button) checkView.findViewById(R.id.check_btn);
        checkButton.setTag(R.id.tag_one, topic.getReferAnswer());// tag_one:参考答案
        checkButton.setTag(R.id.tag_two, topic.getOid());// tag_two:题目ID
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText pyView = (EditText) getView().findViewById(R.id.et_py);
                View resultView = getView().findViewById(R.id.choice_result);
                String oid = v.getTag(R.id.tag_two).toString();
                // An existing record for this topic is reused, so right and wrong counts build up
                // across checks; otherwise a new one is made from the activity's ids.
                PracticeRecord record = Constants.PRACTICE_RECORDS.get(oid);
                if (record == null) {
                    record = new PracticeRecord(ldActivity.orgId,
                            ldActivity.courseId, ldActivity.lessonId, oid);
                }
                String answerText = pyView.getText().toString();
                record.answer = answerText;
                // The match is an exact string comparison, so any extra space counts as wrong.
                if (v.getTag(R.id.tag_one).equals(answerText)) {
                    Constants.PRACTICE_RESULT.add(oid);// 标记正确
                    HsSoundUtil.play(getActivity(), R.raw.right);// 播放正确答案提示音
                    resultView.setBackgroundResource(R.drawable.ic_right);
                    record.result = 1;
                    record.right++;
                    // 正确，则一段时间后跳到下一题
                    ldActivity.getChangePageTimer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // The timer runs off the UI thread, so it first checks that the
                            // fragment is still attached and then switches to the UI thread to
                            // move the pager.
                            if(isAdded()){
                                ldActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The page's parent is cast to ViewPager; if the view is
                                        // already gone, nothing happens.
                                        ViewParent parent = getView() == null ? null : getView().getParent();
                                        if (parent != null) {
                                            ((ViewPager) parent)
                                            .setCurrentItem(position + 1);// 跳到下一题
                                        }
                                    }
                                });
                            }
                        };
                    }, Constants.PAUSE_TIME_SHORT);
                } else {
                    // A wrong check clears any earlier correct mark for this topic.
                    Constants.PRACTICE_RESULT.remove(oid);// 标记错误
                    HsSoundUtil.play(getActivity(), R.raw.wrong);// 播放错误答案提示音
                    resultView.setBackgroundResource(R.drawable.ic_wrong);
                    record.result = 0;
                    record.wrong++;
                }
                // The record is written back in both branches, so a newly created record is stored
                // too.
                Constants.PRACTICE_RECORDS.put(oid, record);
            }
        });

        mainContainer.addView(checkView);
        
        mainContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping empty space in the question area closes the soft keyboard.
                if (v.getId() == R.id.container_layout) {
                    InputMethodManager imm = (InputMethodManager) getActivity()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        return view;
    }
}
