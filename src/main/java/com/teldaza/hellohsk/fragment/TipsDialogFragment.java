/*
 * Builds a dialog with a single confirm button that shows the answer tips for one practice topic,
 * hosted by LessonDetailActivity. newInstance stores the topic in the fragment arguments.
 * onCreateDialog reads it back and inflates the layout that getLayoutFile picks from the topic's
 * numeric type code. fillView then dispatches on the same code to a fill method, which casts the
 * topic to its concrete class and writes answers, explanations, pictures and audio buttons into
 * that layout. Audio taps call the activity's playAudio, and the player is released when the
 * dialog is confirmed or dismissed. onResume and onDismiss set and clear the activity's
 * isTipDialogShowedUp flag.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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
import com.teldaza.hellohsk.pojo.EssayTopic;
import com.teldaza.hellohsk.pojo.KtyczjTopic;
import com.teldaza.hellohsk.pojo.OrderTopic;
import com.teldaza.hellohsk.pojo.SingleTopic;
import com.teldaza.hellohsk.pojo.SxtTopic;
import com.teldaza.hellohsk.pojo.Topic;
import com.teldaza.hellohsk.pojo.TopicItem;
import com.teldaza.hellohsk.pojo.TyxtTopic;
import com.teldaza.hellohsk.pojo.WcjzTopic;
import com.teldaza.hellohsk.pojo.XdwTopic;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.Utils;

import java.util.Iterator;
import java.util.List;

/**
 * Layouts here are inflated with a null parent, so the layout attributes on each XML root are not
 * applied. Where size or margins matter, the fill methods set LayoutParams on the inflated views
 * directly.
 */
@SuppressLint("InflateParams")
public class TipsDialogFragment extends DialogFragment {
    /**
     * Used only when removing the audio icon fails in fillEssayTopic.
     */
    private static final String TAG = "TipsDialogFragment";

    /**
     * Create a new instance of TipsDialogFragment, providing
     * the topic as an argument.
     */
    public static TipsDialogFragment newInstance(Topic topic) {
        // The topic is passed through the arguments Bundle, so Topic must be Serializable. The
        // "TOPIC" key must match the one read in onCreateDialog.
        TipsDialogFragment frag = new TipsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("TOPIC", topic);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Wrapping the activity in the holo_light_dialog theme makes the builder style its dialog
        // with that theme.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(getActivity(), R.style.holo_light_dialog));
        // Requires the fragment to have been created through newInstance; otherwise getArguments()
        // returns null and this line fails.
        final Topic topic = (Topic) getArguments().getSerializable(
                "TOPIC");

        // 获取答对显示布局文件
        View view = getActivity().getLayoutInflater().inflate(
                getLayoutFile(topic), null);
        // fillView runs after inflation and before the view is handed to the dialog. It casts the
        // host activity to LessonDetailActivity, so only that activity can host this fragment.
        fillView(view, topic);
        // Confirm releases the media player and then dismisses. onDismiss releases the player as
        // well, so closing the dialog with back or an outside touch also stops the audio.
        dialogBuilder.setPositiveButton(
                getResources().getString(R.string.btn_confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // make media player release resources
                        ((LessonDetailActivity) getActivity())
                                .releasePlayer();
                        dismiss();
                    }
                });
        AlertDialog alertDialog = dialogBuilder.create();
        // Zero spacing on all four sides lets the custom layout fill the dialog without the
        // default padding around custom views.
        alertDialog.setView(view, 0, 0, 0, 0);
        return alertDialog;
    }

    /**
     * 根据题型填充提示视图
     */
    private void fillView(View view, Topic topic) {
        // destination is a path prefix. Every fill method concatenates it with the relative audio
        // or image names stored in the topic before passing the result to Uri.parse or playAudio.
        MyApplication app = (MyApplication) getActivity()
                .getApplicationContext();
        String destination = app.getDestination();
        final LessonDetailActivity ldActivity = (LessonDetailActivity) getActivity();

        // The type is stored as a string, so a non-numeric value throws NumberFormatException
        // here. Codes not listed leave the inflated view unfilled. Each case group must match the
        // groups in getLayoutFile so that the inflated layout has the ids the fill method looks
        // up; for example, code 21 inflates practice_tips_choicetopic_21 and is filled by
        // fillChoiceTopicWithPy.
        switch (Integer.parseInt(topic.getType())) {
        case 3:
        case 8:
        case 16:
        case 17:
            // The cast assumes the topic object for these codes is an EssayTopic; any other
            // subclass throws ClassCastException.
            final EssayTopic essayTopic = (EssayTopic) topic;
            fillEssayTopic(view, destination, ldActivity, essayTopic);
            break;
        case 1:
        case 15:
        case 14:
            // The topic is passed uncast because fillChoiceTopic casts it to ChoiceTopic itself.
            fillChoiceTopic(view, topic, destination);
            break;
        case 5:
        case 12:
        case 22:
        case 23:
            SingleTopic singleTopic = (SingleTopic) topic;
            fillSingleTopic(view, singleTopic);
            break;
        case 6:
            WcjzTopic wcjzTopic = (WcjzTopic) topic;
            fillWcjzTopic(view, wcjzTopic);
            break;
        case 4:
            OrderTopic orderTopic = (OrderTopic) topic;
            fillOrderTopic(view, orderTopic);
            break;
        case 7:
            KtyczjTopic ktyczjTopic = (KtyczjTopic) topic;
            fillKtyczjTopicView(view, ktyczjTopic, destination);
            break;
        case 9:
            XdwTopic xdwTopic = (XdwTopic) topic;
            fillXdwTopicView(view, xdwTopic, destination);
            break;
        case 18:
            SxtTopic sxtTopic = (SxtTopic) topic;
            fillSxtTopicView(view, sxtTopic, destination);
            break;
        case 10:
        case 20:
            TyxtTopic tyxtTopic = (TyxtTopic) topic;
            fillTyxtTopic(view, tyxtTopic, destination);
            break;
        case 19:
        case 21:
        case 24:
            //选择带拼音文字
            fillChoiceTopicWithPy(view, topic, destination);
            break;
        }
    }


    /**
     * 填充同义选择题
     */
    private void fillTyxtTopic(View view, TyxtTopic topic, final  String desti) {
        // Types 10 and 20 add one row per sub-question to main_content. The topic body's image
        // string is split on "|" into a picture list shared by all rows, and each sub-question's
        // 1-based refer answer selects its picture. For example, image "a.png|b.png|c.png" with
        // referAnswer "2" gives correctIndex 1, so b.png is shown.
        LinearLayout container = (LinearLayout) view.findViewById(R.id.main_content);
        int i = 0;
        final LessonDetailActivity ldActivity = (LessonDetailActivity) getActivity();
        // String.split takes a regex, so the pipe must be escaped; an unescaped "|" would split
        // between every character.
        String[] pics = topic.getTopicBody().getImage().split("\\|");
        for (ChoiceTopic choiceTopic : topic.getChoiceTopicList()) {
            View subjectView = LayoutInflater.from(getActivity()).inflate(R.layout.lv_tyxt_subject_item, null);
            PinyinView sentenceView = (PinyinView) subjectView.findViewById(R.id.tips_text);
            TextView correctAnswer = (TextView) subjectView.findViewById(R.id.tips_text_correct_answer);
            ImageView pic = (ImageView) subjectView.findViewById(R.id.tips_correct_pic);
            TextView tips = (TextView) subjectView.findViewById(R.id.tips_text_answer);
            Button subjectOrder = (Button)subjectView.findViewById(R.id.subject_order);

            StringBuffer text = new StringBuffer();
            // 设置音频
            if (Constants.CUR_SLIDE_MENU_ID == R.id.slide_menu_listening) {
                subjectOrder.setText((i + 1) + ".");
                subjectOrder.setTag(desti + choiceTopic.getTopicBody().getAudio());
                subjectOrder.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The path is read from the clicked view's tag, so each listener plays the
                        // audio of its own row.
                        ldActivity.playAudio(v.getTag().toString());
                    }
                });
            } else {
                ViewGroup vg = (ViewGroup) subjectOrder.getParent();
                vg.removeView(subjectOrder);
                text.append((i + 1)).append(".");
            }

            String sentence;
            // A "|" inside the sentence marks a line break; for example, "A|B" is shown as two
            // lines.
            if (choiceTopic.getTopicBody().getText().indexOf("|") != -1) {
                sentence = choiceTopic.getTopicBody().getText().replace("|", "\n");
            } else {
                sentence = choiceTopic.getTopicBody().getText();
            }
            text.append(sentence);
            sentenceView.setText(text.toString());

            // 设置正确答案
            correctAnswer.setText(Utils.getChoosableLetter(Integer.parseInt(
                    choiceTopic.getReferAnswer()) - 1));
            // 设置正确答案图片
            int correctIndex = Integer.parseInt(choiceTopic.getReferAnswer()) - 1;
            // An out-of-range answer leaves the picture empty instead of indexing past the array.
            // For example, referAnswer "4" with three pictures gives correctIndex 3, which fails
            // the check.
            if (correctIndex >= 0 && correctIndex <= pics.length - 1) {
                pic.setImageURI(Uri.parse(desti + pics[correctIndex]));
            }

            // 设置答案提示
            if ("10".equals(topic.getType())) {
                // Only type 10 gets the bold explanation heading and reviews; for type 20 the tips
                // view keeps its layout content.
                StringBuffer tipsText = new StringBuffer();
                tipsText.append("<b>").append(getString(R.string.answer_tips))
                        .append("</b>").append("<br>").append("\t\t")
                        .append(choiceTopic.getReviews());
                tips.setText(Html.fromHtml(tipsText.toString()));
            }
            // The counter advances once per row, so the row numbers and list positions stay in
            // step starting at 1.
            i++;
            container.addView(subjectView);
        }
    }

    /**
     * Handles types 1, 14 and 15. The title is written only in the listening menu or when the
     * configured level is below 5; otherwise topic_title keeps its layout content. Passing -1 to
     * getTips leaves out the sub-question number.
     */
    private void fillChoiceTopic(View view, Topic topic, String destination) {
        ChoiceTopic choiceTopic = (ChoiceTopic) topic;
        // 设置音频
        setAudio(view, destination, choiceTopic);
        // 设置题目String
        if (Constants.CUR_SLIDE_MENU_ID == R.id.slide_menu_listening
                || ConfigUtil.getLevel(getActivity()) < 5) {
            TextView textFromAudio = (TextView) view.findViewById(R.id.topic_title);
            textFromAudio.setText(topic.getTitle());
        }
        // 设置正确答案
        StringBuffer qa = getTips(choiceTopic, getActivity(), -1);
        TextView qat = (TextView) view.findViewById(R.id.tips_text_answer);
        qat.setText(Html.fromHtml(qa.toString()));
    }

    /**
     * Type 7 shows the fixed heading, the body picture at 280×210 dp and the body text. It hides
     * the single answer view and lists every sample answer as a numbered row in main_container
     * instead.
     */
    private void fillKtyczjTopicView(View view, KtyczjTopic topic,
                                     String destination) {
        // 设置题目
        TextView questionTV = (TextView) view.findViewById(R.id.topic_question);
        questionTV.setText(R.string.topic_type_make_sentences);
        // 设置图片
        ImageView pic = (ImageView) view.findViewById(R.id.topic_picture);
        pic.setLayoutParams(new LinearLayout.LayoutParams(Utils.dp2px(280), Utils
                .dp2px(210)));
        TextView words = (TextView) view.findViewById(R.id.topic_title);
        pic.setImageURI(Uri.parse(destination + topic.getTopicBody().getImage()));
        words.setText(topic.getTopicBody().getText());
        TextView refAnswer = (TextView) view.findViewById(R.id.tips_text_answer);
        refAnswer.setVisibility(View.GONE);

        // 显示参考答案
        LinearLayout mainContainer = (LinearLayout) view
                .findViewById(R.id.main_container);
        // The refer answer holds several sample answers separated by "|".
        showChoosableItems(mainContainer, topic.getReferAnswer());
    }

    /**
     * 逐条显示以"|"分隔的文本
     *
     */
    private void showChoosableItems(LinearLayout container, String sampleTexts) {
        // For example, "A|B" produces two rows, "1." A and "2." B. An empty string still gives one
        // row with empty text, because split returns a one-element array.
        String[] samples = sampleTexts.split("\\|");
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int i = 0;
        for (String item : samples) {
            LinearLayout subjectView = (LinearLayout) LayoutInflater.from(
                    getActivity()).inflate(
                    R.layout.practice_order_topic_subject, null);
            TextView subjectOrder = (TextView) subjectView
                    .findViewById(R.id.subject_order);
            TextView subjectText = (TextView) subjectView
                    .findViewById(R.id.subject_text);
            subjectOrder.setText((i + 1) + ".");
            subjectText.setText(item);
            // One params object is shared by all rows; it is never changed after creation.
            subjectView.setLayoutParams(lp);
            container.addView(subjectView);
            i++;
        }
    }

    /**
     * Type 18 shows the summary heading, the passage, a bold answer title and the plain reference
     * answer.
     */
    private void fillSxtTopicView(View view, SxtTopic topic,
                                  final String destination) {
        // 设置题目
        TextView questionTV = (TextView) view.findViewById(R.id.topic_question);
        questionTV.setText(R.string.topic_type_summary);
        // 设置短文内容
        TextView words = (TextView) view.findViewById(R.id.topic_title);
        words.setText(topic.getSubject());
        // 设置答案TITLE
        TextView refAnswerTitle = (TextView) view.findViewById(R.id.topic_answer_title);
        // The title is parsed as HTML, so any markup inside it is rendered rather than shown
        // literally.
        refAnswerTitle.setText(Html.fromHtml("<b>" + topic.getReferAnswerTitle() + "</b>"));
        // 设置答案
        TextView refAnswer = (TextView) view.findViewById(R.id.tips_text_answer);
        refAnswer.setText(topic.getReferAnswer());
    }

    /**
     * Type 9 shows either a picture or the subject text, never both. A non-empty image takes
     * precedence over the subject. If both are empty, the two views keep their layout visibility.
     */
    private void fillXdwTopicView(View view, final XdwTopic topic,
                                  final String desti) {
        // 设置题目
        TextView questionTV = (TextView) view.findViewById(R.id.topic_question);
        questionTV.setText(topic.getTitle());
        // 设置内容
        ImageView pic = (ImageView) view.findViewById(R.id.topic_picture);
        TextView words = (TextView) view.findViewById(R.id.topic_title);
        if (!TextUtils.isEmpty(topic.getImage())) {
            pic.setVisibility(View.VISIBLE);
            words.setVisibility(View.GONE);
            pic.setImageURI(Uri.parse(desti + topic.getImage()));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Utils.dp2px(280),
                    Utils.dp2px(210));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            pic.setLayoutParams(lp);
        } else if (!TextUtils.isEmpty(topic.getSubject())) {
            pic.setVisibility(View.GONE);
            words.setVisibility(View.VISIBLE);
            words.setTextColor(getResources().getColor(R.color.letter_color));
            // Pipes become full-width commas; for example, "a|b|c" is shown as "a，b，c".
            words.setText(topic.getSubject().replaceAll("\\|", "，"));
        }
        // 设置答案
        TextView refAnswer = (TextView) view.findViewById(R.id.tips_text_answer);
        // The two leading tabs indent the answer under the layout's heading.
        refAnswer.setText("\t\t" + topic.getReferAnswer());
    }

    /**
     * Handles types 19, 21 and 24. Type 24 writes the question and "letter:text" straight into
     * PinyinViews and never uses the HTML buffer built above. The other two types build an HTML
     * answer in the highlight colour and show a picture.
     */
    private void fillChoiceTopicWithPy(View view, Topic topic, String destination) {
        ChoiceTopic choiceTopic = (ChoiceTopic) topic;
        // 设置音频
        setAudio(view, destination, choiceTopic);
        // 设置题目String
        PinyinView pinyinView = (PinyinView) view.findViewById(R.id.topic_title);
        pinyinView.setText(choiceTopic.getTitle());
        // 设置正确答案带图片
        StringBuffer qa = new StringBuffer();
        // 正确选项
        qa.append("<b>");
        qa.append(getResources().getString(R.string.correct_answer)).append("</b>")
                .append("<br>");
        // The correct item is the first choice whose checked flag is "true"; see getCorrectAnswer.
        TopicItem correctItem = getCorrectAnswer(choiceTopic.getChoiceItems());
        String correctText = correctItem.getText();
        if ("24".equals(choiceTopic.getType())) {
            // 显示问句及正确选项
            PinyinView questionView = (PinyinView) view.findViewById(R.id.topic_question);
            questionView.setText("问:" + choiceTopic.getTopicBody().getText());
            PinyinView answerView = (PinyinView) view.findViewById(R.id.tips_text_answer);
            // The item's index string is passed to getChoosableLetter as is, without the minus one
            // that this class applies to refer-answer values.
            String letter = Utils.getChoosableLetter(Integer.parseInt(correctItem.getIndex()));
            answerView.setText(letter + ":" + correctText);
        } else {
            String picRelativePath;
            // Type 21 shows the topic body's image, while type 19 shows the picture of the correct
            // item.
            if ("21".equals(choiceTopic.getType())) {
                picRelativePath = choiceTopic.getTopicBody().getImage();
            } else {
                picRelativePath = correctItem.getImage();
            }
            int chooseItemIndex = Integer.parseInt(correctItem.getIndex());
            // The letter and the optional item text are wrapped in one font tag, so both are shown
            // in #1581C6.
            qa.append("\t\t").append("<font color='")
                    .append("#1581C6")
                    .append("'>")
                    .append(Utils.getChoosableLetter(chooseItemIndex));
            if (!TextUtils.isEmpty(correctText)) {
                qa.append("\t\t").append(correctText);
            }
            qa.append("</font>");
            // 显示正确答案图片
            ImageView picture = (ImageView) view
                    .findViewById(R.id.topic_picture);
            // With no picture, the image view is hidden. The body text, if any, is shown after a
            // star in topic_question so the answer still has its question.
            if (!TextUtils.isEmpty(picRelativePath)) {
                picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                picture.setImageURI(Uri.parse(destination + picRelativePath));
            } else {
                picture.setVisibility(View.GONE);
                if (!TextUtils.isEmpty(choiceTopic.getTopicBody().getText())) {
                    PinyinView questionView = (PinyinView) view
                            .findViewById(R.id.topic_question);
                    questionView.setText("★" + choiceTopic.getTopicBody().getText());
                }
            }
            TextView qat = (TextView) view.findViewById(R.id.tips_text_answer);
            qat.setText(Html.fromHtml(qa.toString()));
        }
    }

    /**
     * 填充选择题音频
     */
    private void setAudio(View view, final String destination, final ChoiceTopic choiceTopic) {
        // In the listening menu, the horn icon is tagged with the full audio path and plays it on
        // tap; no listener is attached when the audio name is empty. In other menus the icon is
        // removed from its parent, so a later lookup of audio_icon in this view returns null.
        final ImageView hornImg = (ImageView) view.findViewById(R.id.audio_icon);
        if (Constants.CUR_SLIDE_MENU_ID == R.id.slide_menu_listening) {
            // The path is built and tagged even when the audio name is empty; the listener is
            // attached only after the emptiness check.
            final String audioFile = destination
                    + choiceTopic.getTopicBody().getAudio();
            hornImg.setTag(audioFile);
            final LessonDetailActivity ldActivity = (LessonDetailActivity) getActivity();
            if (!TextUtils.isEmpty(choiceTopic.getTopicBody().getAudio())) {
                hornImg.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ldActivity.playAudio(audioFile);
                    }
                });
            }
        } else {
            //非听力选择，隐藏图标
            ViewGroup vg = (ViewGroup) hornImg.getParent();
            vg.removeView(hornImg);
        }
    }

    private void fillEssayTopic(View view, final String destination,
                                final LessonDetailActivity ldActivity, EssayTopic essayTopic) {
        // Types 16 and 17 use the audio icon's slot to show a large picture when they have no
        // audio.
        boolean showBigPic = false;
        if ("16".equals(essayTopic.getType())
                || "17".equals(essayTopic.getType())) {
            showBigPic = true;
        }
        // 如果用于没有音频并且有大图的题型，显示大图
        ImageView hornImg = (ImageView) view.findViewById(R.id.audio_icon);
        // With no body audio, picture types resize the icon to 280×210 dp and load the body image
        // into it, while other essay types remove the icon. A failed removal, such as an icon with
        // no parent, is only logged, so the rest of the tips are still filled.
        if (TextUtils.isEmpty(essayTopic.getTopicBody().getAudio())) {
            if (showBigPic) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        Utils.dp2px(280), Utils.dp2px(210));
                hornImg.setLayoutParams(lp);
                hornImg.setImageURI(Uri.parse(destination
                        + essayTopic.getTopicBody().getImage()));
            } else {
                try {
                    ViewGroup vg = (ViewGroup) hornImg.getParent();
                    vg.removeView(hornImg);
                } catch (Exception e) {
                    Log.e(TAG, "remove view failed:" + hornImg.getId());
                }
            }
        } else {
            // When audio exists, the icon plays it, and the large picture is not shown even for
            // types 16 and 17.
            final String audioFile = destination
                    + essayTopic.getTopicBody().getAudio();
            hornImg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ldActivity.playAudio(audioFile);
                }
            });
        }

        TextView textFromAudio = (TextView) view.findViewById(R.id.topic_title);
        String text = essayTopic.getTopicBody().getText();
        // Square brackets are rewritten before HTML parsing. Type 16 turns "[go]" into blue,
        // underlined "go" with a space on each side. Type 17 turns brackets into angle brackets,
        // so the text's own tags become HTML. Other types keep the brackets and colour them blue.
        // Utils.formatString then runs on the result.
        if ("16".equals(essayTopic.getType())) {
            // 方括号内文字加下划线
            text = text
                    .replaceAll("\\[",
                            "<font color='#1581C6'><u>&nbsp;").replaceAll("\\]",
                    "&nbsp;</u></font>");
        } else if ("17".equals(essayTopic.getType())) {
            // 方括号转为HTML标签
            text = text.replaceAll("\\[", "<").replaceAll("\\]", ">");
        } else {
            text = text
                    .replaceAll("\\[",
                            "<font color='#1581C6'>[")
                    .replaceAll("\\]", "]</font>");
        }
        // SPANNABLE keeps the parsed spans editable for later styling of this TextView.
        textFromAudio.setText(Html.fromHtml(Utils.formatString(text, true)),
                TextView.BufferType.SPANNABLE);

        LinearLayout subjectContainer = (LinearLayout) view.findViewById(R.id.main_content);
        // For type 16, EssayTopicFragment.showSentence also fills main_content before the
        // sub-question tips are added.
        if ("16".equals(essayTopic.getType())) {
            EssayTopicFragment.showSentence(getActivity(), essayTopic, subjectContainer);
        }
        // setCompoundDrawables uses the drawable's current bounds, so they must be set first. One
        // 48×44 dp drawable instance is shared by every numbered button.
        Drawable img = getResources().getDrawable(R.drawable.ic_horn);
        img.setBounds(0, 0, Utils.dp2px(48), Utils.dp2px(44));

        // The counter i numbers sub-questions from 1. A sub-question without audio gets a plain
        // TextView, and getTips prints its number because order is positive. A sub-question with
        // audio shows its number on the play button, and order becomes -1 so getTips leaves it
        // out. For example, a second sub-question without audio starts with "<br><br>2.".
        int i = 1;
        for (ChoiceTopic subject : essayTopic.getChoiceTopicList()) {
            TextView tips;
            StringBuffer subjectTitle;
            int order = i;
            if (TextUtils.isEmpty(subject.getTopicBody().getAudio())) {
                tips = new TextView(getActivity());
                subjectContainer.addView(tips);
            } else {
                View subjectView = LayoutInflater.from(getActivity()).inflate(R.layout.lv_item_tips_essaytopic, null);
                tips = (TextView) subjectView.findViewById(R.id.tips_text_answer);
                Button subjectOrderBtn = (Button) subjectView.findViewById(R.id.subject_order);
                subjectTitle = new StringBuffer();
                subjectTitle.append(i).append(".");
                subjectOrderBtn.setText(subjectTitle.toString());
                subjectOrderBtn.setCompoundDrawables(null, null, img, null);
                subjectOrderBtn.setTag(destination + subject.getTopicBody().getAudio());
                subjectOrderBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ldActivity.playAudio(v.getTag().toString());
                    }
                });
                subjectContainer.addView(subjectView);
                order = -1;
            }
            tips.setText(Html.fromHtml(getTips(subject, getActivity(), order).toString()));
            i++;
        }
    }

    /**
     * 生成选择题的答案提示（HTML）
     */
    public static StringBuffer getTips(ChoiceTopic choiceTopic, Context context,
                                       int subjectItemIndex) {
        // Builds the HTML for one choice topic in this order: an optional leading star, an
        // optional sub-question number, the question line, the bold correct-answer heading, the
        // answer letter and text, then the bold explanation heading with the reviews. It uses only
        // the given Context, so other screens can call it without this fragment.
        StringBuffer qa = new StringBuffer();
        //初级标星
        if (ConfigUtil.getLevel(context) < 5 &&
                ("句子题".equals(choiceTopic.getTypeAlias())
                || "选择题".equals(choiceTopic.getTypeAlias()))) {
            qa.append("★");
        }
        // Only positive values add a number, so both 0 and -1 leave it out.
        if (subjectItemIndex > 0) {
            qa.append("<br><br>").append(subjectItemIndex).append(".");
        }
        if (!TextUtils.isEmpty(choiceTopic.getTopicBody().getText())) {
            String text = choiceTopic.getTopicBody().getText();
            // Type 15 question text is reformatted by ChoiceTopicFragment.formatText before it is
            // added.
            if ("15".equals(choiceTopic
                    .getType())) {
                text = ChoiceTopicFragment.formatText(text);
            }
            qa.append("\t\t");
            // True-or-false items ("对错题") start with a star; all other aliases start with "问：".
            if ("对错题".equals(choiceTopic.getTypeAlias())) {
                qa.append("★");
            } else {
                qa.append("问：");
            }
            qa.append(text).append("<br><br>");
        }

        // 正确选项
        qa.append("<b>");
        qa.append(context.getResources().getString(R.string.correct_answer))
                .append("</b>").append("<br>");
        // 正确答案
        String correctText = "";
        int chooseItemIndex;
        // Type 16 takes the answer from the 1-based refer answer and shows only the letter; for
        // example, "3" gives index 2 and no answer text. Other types use the checked choice item.
        if ("16".equals(choiceTopic.getType())) {
            chooseItemIndex = Integer.parseInt(choiceTopic.getReferAnswer()) - 1;
        } else {
            TopicItem correctItem = getCorrectAnswer(choiceTopic.getChoiceItems());
            correctText = correctItem.getText();
            if (correctText != null) {
                // Answer text containing "|" is reformatted by Utils.formatSeparateString.
                if (correctText.indexOf("|") != -1) {
                    correctText = Utils.formatSeparateString(correctText);
                }
            }
            chooseItemIndex = Integer.parseInt(correctItem.getIndex());
        }
        qa.append("\t\t").append(Utils.getChoosableLetter(chooseItemIndex));
        if (!TextUtils.isEmpty(correctText)) {
            qa.append("\t\t").append(correctText);
        }
        // 解题思路
        qa.append("<br><br>").append("<b>")
                .append(context.getResources().getString(R.string.answer_tips))
                .append("</b>").append("<br>").append("\t\t")
                .append(choiceTopic.getReviews()).append("<br>");
        return qa;
    }

    /**
     * Returns the first item whose checked value is exactly "true". It returns null for a null
     * list or when no item is checked.
     */
    private static TopicItem getCorrectAnswer(List<TopicItem> choiceItems) {
        if (choiceItems != null) {
            for (TopicItem item : choiceItems) {
                if ("true".equals(item.getChecked())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Handles types 5, 12, 22 and 23. The topic body text, split on "|", is the option list shared
     * by every sub-question. Types 22 and 23 use the pinyin row layout. Type 5 reads its answer
     * from brackets inside each sub-question rather than from a refer answer.
     */
    private void fillSingleTopic(View view, SingleTopic topic) {
        String questionType = topic.getType();
        boolean isL4Reading = "5".equals(questionType);
        boolean hasPy = "23".equals(questionType)
                || "22".equals(questionType);
        String texts = topic.getTopicBody().getText();
        String[] items = texts.split("\\|");
        //构造要显示的视图
        LinearLayout container = (LinearLayout) view.findViewById(R.id.main_container);
        // The density is read once and passed to each dp2px call in this method.
        float density = Utils.getDensity(getActivity());

        int j = 0;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, Utils.dp2px(density, 30), 0, 0);

        for (ChoiceTopic choiceTopic : topic.getChoiceTopicList()) {
            String subjectText = choiceTopic.getTopicBody().getText();
            String correctText;
            if (isL4Reading) {
                String correctAnswer = subjectText.substring(subjectText.indexOf("[") + 1,
                        subjectText.indexOf("]"));
                // The pattern is greedy, so it replaces everything from the first "[" to the last
                // "]" with a single blank.
                subjectText = subjectText.replaceAll("\\[.*\\]", "( )").replaceAll("\\|", "\n");
                correctText = getCorrectAnswerIndex(items, correctAnswer) + "."
                        + correctAnswer;
            } else {
                // Other types map the 1-based refer answer onto the options. For example, "3" with
                // three options gives the letter for index 2 followed by "." and the third option.
                // Out-of-range values give null.
                correctText = getCorrectText(items, choiceTopic.getReferAnswer());
            }
            // Pinyin types fill an inflated row of PinyinViews. Other types append an HTML
            // TextView with the number, the question, the correct answer and the explanation.
            if (hasPy) {
                LinearLayout subjectView = (LinearLayout) LayoutInflater.from(getActivity())
                        .inflate(R.layout.practice_tips_single_item, null);
                PinyinView subjectTextView = (PinyinView) subjectView.findViewById(R.id.subject_text);
                TextView subjectOrder = (TextView) subjectView.findViewById(R.id.subject_order);
                subjectOrder.setText((j + 1) + ".");
                subjectTextView.setText(subjectText);
                PinyinView subjectAnswerView = (PinyinView) subjectView.findViewById(R.id.subject_answer);
                subjectAnswerView.setText(correctText);
                container.addView(subjectView);
            } else {
                StringBuffer tipsBuffer = new StringBuffer();
                tipsBuffer.append("<br><br>").append(j + 1).append(".").append(subjectText);
                tipsBuffer.append("<br><br>").append("<b>")
                        .append(getString(R.string.correct_answer)).append("</b>")
                        .append("<br>").append("\t\t").append(correctText)
                        .append("<br>").append("<b>")
                        .append(getString(R.string.answer_tips))
                        .append("</b>").append("<br>").append("\t\t")
                        .append(choiceTopic.getReviews());
                TextView tipsView = new TextView(getActivity());
                tipsView.setPadding(Utils.dp2px(density, 6), 0, Utils.dp2px(density, 6), 0);
                tipsView.setText(Html.fromHtml(tipsBuffer.toString()));
                container.addView(tipsView);
            }
            j++;
        }
    }

    /**
     * Type 6 shows the subject's "|"-separated words as coloured chips in the FlowLayout, then the
     * reference answer and the reviews as HTML in tips_text_answer.
     */
    private void fillWcjzTopic(View view, WcjzTopic topic) {
        // 显示答案
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                Utils.dp2px(36));
        // These margins and the chip padding below are raw pixels, not dp.
        lp.setMargins(10, 10, 10, 10);
        FlowLayout choosableItemContainer = (FlowLayout) view
                .findViewById(R.id.choosable_items);
        String[] items = topic.getSubject().split("\\|");
        int i = 0;
        for (String text : items) {
            FlowLayout.LayoutParams childLP = new FlowLayout.LayoutParams(
                    lp);
            childLP.setPosition(12, 8);
            TextView choiceItem = new TextView(getActivity());
            choiceItem.setBackgroundColor(getResources().getColor(
                    R.color.letter_color));
            choiceItem.setTextColor(getResources().getColor(R.color.white));
            choiceItem.setText(text);
            choiceItem.setLayoutParams(childLP);
            choiceItem.setGravity(Gravity.CENTER);
            choiceItem.setPadding(30, 0, 30, 0);
            // Each chip gets the resource id for its position from Utils.getChoiceItemResId, so
            // chips can be found by position.
            choiceItem.setId(Utils.getChoiceItemResId(i));
            choosableItemContainer.addView(choiceItem);
            i++;
        }
        // 显示答案提示
        StringBuffer tipsBuffer = new StringBuffer();
        tipsBuffer
                .append("<B>")
                .append(getResources().getString(R.string.correct_answer))
                .append("</B>").append("<br>")
                .append("&nbsp;&nbsp;")
                .append(topic.getReferAnswer()).append("<br><br>")
                .append("<B>")
                .append(getResources().getString(R.string.answer_tips))
                .append("</B>").append("<br>")
                .append("&nbsp;&nbsp;")
                .append(topic.getReviews());
        TextView tips = (TextView) view.findViewById(R.id.tips_text_answer);
        tips.setText(Html.fromHtml(tipsBuffer.toString()));
    }

    /**
     * Type 4 body text holds the correct orders as "-"-separated 1-based numbers, with alternative
     * orders separated by "|". For example, "2-1-3|1-3-2" shows the letters for 1, 0 and 2
     * separated by tabs, then "\r\t|\r\t", then the second order. The choice items are then listed
     * by letter in their stored order, followed by the reviews.
     */
    private void fillOrderTopic(View view, OrderTopic topic) {
        StringBuffer itemBuffer = new StringBuffer();
        String texts = topic.getTopicBody().getText();
        if (texts.indexOf("|") == -1) {
            getAnswerText(texts, itemBuffer);
        } else {
            String[] items = texts.split("\\|");
            int j = 0;
            for (String item : items) {
                // The separator is added before every group except the first, so it never leads or
                // trails.
                if (j > 0) {
                    itemBuffer.append("\r\t|\r\t");
                }
                getAnswerText(item, itemBuffer);
                j++;
            }
        }

        LinearLayout container = (LinearLayout) view
                .findViewById(R.id.main_container);
        TextView choiceItems = new TextView(getActivity());
        choiceItems.setGravity(Gravity.CENTER_HORIZONTAL);
        choiceItems.setPadding(0, Utils.dp2px(15), 0, 0);
        choiceItems.setText(itemBuffer.toString());
        container.addView(choiceItems);
        // 显示可选择词语
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 15, 0, 0);
        int i = 0;
        for (TopicItem topicItem : topic.getChoiceItems()) {
            LinearLayout subjectView = (LinearLayout) LayoutInflater.from(
                    getActivity()).inflate(
                    R.layout.practice_order_topic_subject, null);
            // Each row gets the resource id for its position from Utils.getSubjectResId.
            int subjectId = Utils.getSubjectResId(i);
            subjectView.setId(subjectId);
            TextView subjectOrder = (TextView) subjectView.findViewById(R.id.subject_order);
            TextView subjectText = (TextView) subjectView.findViewById(R.id.subject_text);
            String letter = Utils.getChoosableLetter(i);
            subjectOrder.setText(letter + ".");
            subjectText.setText(topicItem.getText());
            // tag_one holds the letter shown for the row, and tag_two holds the item's own index,
            // which can differ from its position.
            subjectView.setTag(R.id.tag_one, letter);
            subjectView.setTag(R.id.tag_two, topicItem.getIndex());
            subjectView.setLayoutParams(lp);
            container.addView(subjectView);
            i++;
        }
        // 显示答案提示
        StringBuffer tipsBuffer = new StringBuffer();
        tipsBuffer.append("<B>")
                .append(getResources().getString(R.string.answer_tips))
                .append("</B>").append("<br>")
                .append("&nbsp;&nbsp;")
                .append(topic.getReviews());
        TextView tips = new TextView(getActivity());
        // A copy is made so the new margins do not change the params object already shared by
        // every choice row above.
        lp = new LinearLayout.LayoutParams(lp);
        lp.setMargins(10, 20, 10, 15);
        tips.setLayoutParams(lp);
        tips.setText(Html.fromHtml(tipsBuffer.toString()));
        container.addView(tips);
    }

    /**
     * Turns a "-"-separated list of 1-based numbers into letters joined by two tabs; for example,
     * "3-1" becomes the letter for 2, two tabs, then the letter for 0. A non-numeric part throws
     * NumberFormatException.
     */
    private void getAnswerText(String texts, StringBuffer itemBuffer) {
        String[] items = texts.split("-");
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                itemBuffer.append("\t\t");
            }
            itemBuffer.append(Utils.getChoosableLetter(Integer
                    .parseInt(items[i]) - 1));
        }
    }

    /**
     * Returns the letter for the position of the first option equal to item, or "X" when no option
     * matches.
     */
    private String getCorrectAnswerIndex(String[] items, String item) {
        for (int i = 0; i < items.length; i++) {
            if (item.equals(items[i])) {
                return Utils.getChoosableLetter(i);
            }
        }
        return "X";
    }

    /**
     * Returns the letter and text of the option that the 1-based refer answer selects, or null for
     * a null array or an out-of-range value.
     */
    private String getCorrectText(String[] items, String referAnswer) {
        if (items != null) {
            int correctIndex = Integer.parseInt(referAnswer) - 1;
            if (correctIndex >= 0 && correctIndex < items.length) {
                StringBuffer answerText = new StringBuffer(Utils
                        .getChoosableLetter(correctIndex));
                answerText.append(".").append(items[correctIndex]);
                return answerText.toString();
            }
        }
        return null;
    }

    /**
     * Maps the type code to the tips layout, using the same groups as fillView. Type 4 shares the
     * single layout with 5, 12, 22 and 23, and type 7 shares the xdw layout with 9. Types 19, 21
     * and 24 each get their own layout even though one method fills them. Unlisted codes return
     * -1.
     */
    private int getLayoutFile(Topic topic) {
        int type = Integer.parseInt(topic.getType());
        int practice_tips_trf = -1;
        switch (type) {
            case 3:
            case 8:
            case 16:
            case 17:
                practice_tips_trf = R.layout.practice_tips_essay;
                break;
            case 1:
            case 14:
            case 15:
                practice_tips_trf = R.layout.practice_tips_trf;
                break;
            case 22:
            case 5:
            case 12:
            case 23:
                practice_tips_trf = R.layout.practice_tips_single;
                break;
            case 4:
                practice_tips_trf = R.layout.practice_tips_single;
                break;
            case 6:
                practice_tips_trf = R.layout.practice_tips_wcjz;
                break;
            case 7:
                practice_tips_trf = R.layout.practice_tips_xdw;
                break;
            case 9:
                practice_tips_trf = R.layout.practice_tips_xdw;
                break;
            case 18:
                practice_tips_trf = R.layout.practice_tips_sxt;
                break;
            case 10:
            case 20:
                practice_tips_trf = R.layout.practice_tips_tyxt;
                break;
            case 19:
                practice_tips_trf = R.layout.practice_tips_choicetopic;
                break;
            case 21:
                practice_tips_trf = R.layout.practice_tips_choicetopic_21;
                break;
            case 24:
                practice_tips_trf = R.layout.practice_tips_choicetopic_24;
                break;
            default:
                break;
        }
        return practice_tips_trf;
    }

    @Override
    public void onResume() {
        // The flag is set on every resume, including a return from the background, not only on
        // first display.
        super.onResume();
        ((LessonDetailActivity) getActivity()).isTipDialogShowedUp = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The superclass handles the dismissal first; the player is then released and the flag
        // cleared however the dialog was closed.
        super.onDismiss(dialog);
        ((LessonDetailActivity) getActivity()).releasePlayer();    // 消除提示界面时停止音频
        ((LessonDetailActivity) getActivity()).isTipDialogShowedUp = false;
    }
}
