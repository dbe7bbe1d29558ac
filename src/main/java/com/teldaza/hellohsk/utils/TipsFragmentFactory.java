/*
 * Chooses the question fragment for a topic and wires up the answer rows of a choice question.
 * generateContentFragment reads the Topic stored under the TOPIC key and maps its numeric type,
 * refining type 1 through its Chinese alias. It then hands the same bundle to the chosen fragment.
 * generateChoiceItems fills each row with a letter and text and attaches a click handler that
 * clears all rows and marks the tapped one right or wrong with an image and a sound.
 */
package com.teldaza.hellohsk.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.fragment.ChoiceTopicFragment;
import com.teldaza.hellohsk.fragment.EssayTopicFragment;
import com.teldaza.hellohsk.fragment.TyxtTopicFragment;
import com.teldaza.hellohsk.pojo.Topic;
import com.teldaza.hellohsk.pojo.TopicItem;

import java.util.List;

public class TipsFragmentFactory {
    /**
     * Raw topic types as read from Topic.getType.
     */
    private static final int CHOICE_TOPIC = 1;
    private static final int ESSAY_TOPIC = 3;
    private static final int TYXT_TOPIC = 10;

    // 对错题
    private static final int TRUE_OR_FALSE = 101;
    // 两句对话题
    private static final int CONNECT_ASSIGNMENT = 102;
    // 多句对话题
    private static final int SEQUENCE_ASSIGNMENT = 103;
    // 句子题
    private static final int SENTENCE_ASSIGNMENT = 104;
    // 四句对话题
    private static final int DIALOG_ASSIGNMENT = 105;
    /**
     * Row ids that are reset on every click, in row order.
     */
    private static final int[] choices = {R.id.choice_item_a, R.id.choice_item_b, R.id.choice_item_c,
            R.id.choice_item_d};

    public static Fragment generateContentFragment(Bundle args) {
        int type;
        Fragment fragment = null;
        Topic topic = (Topic) args.getSerializable("TOPIC");
        // Integer.parseInt throws on a non-numeric type.
        type = Integer.parseInt(topic.getType());
        // Type 1 is split by alias into the internal codes 101 to 105; an unmatched alias stays 1
        // and falls through the switch below.
        if (type == CHOICE_TOPIC) {
            if ("对错题".equals(topic.getTypeAlias())) {
                type = TRUE_OR_FALSE;
            } else if ("两句对话题".equals(topic.getTypeAlias())) {
                type = CONNECT_ASSIGNMENT;
            } else if ("多句对话题".equals(topic.getTypeAlias())) {
                type = SEQUENCE_ASSIGNMENT;
            } else if ("句子题".equals(topic.getTypeAlias())) {
                type = SENTENCE_ASSIGNMENT;
            } else if ("四句对话题".equals(topic.getTypeAlias())) {
                type = DIALOG_ASSIGNMENT;
            }
        }
        // Types other than 3, 10 and 101 to 105 leave fragment null, and null is returned.
        switch (type) {
            case ESSAY_TOPIC:
                fragment = new EssayTopicFragment();
                fragment.setArguments(args);
                break;
            case TYXT_TOPIC:
                TyxtTopicFragment tyxtTopicFragment = new TyxtTopicFragment();
                tyxtTopicFragment.setArguments(args);
                fragment = tyxtTopicFragment;
                break;
            case TRUE_OR_FALSE:
            case CONNECT_ASSIGNMENT:
            case SEQUENCE_ASSIGNMENT:
            case SENTENCE_ASSIGNMENT:
            case DIALOG_ASSIGNMENT:
                fragment = new ChoiceTopicFragment();
                fragment.setArguments(args);
                break;
        }
        return fragment;
    }

    public static void generateChoiceItems(final Context context, final View view, List<TopicItem> choiceItems) {
        for (int i = 0; i < choiceItems.size(); i++) {
            TopicItem choiceItem = choiceItems.get(i);
            // The row id for index i comes from Utils.getChoiceItemResId.
            int resId = Utils.getChoiceItemResId(i);
            view.findViewById(resId).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every row's marks first so only the latest tap is shown; the loop
                    // stops at the first row missing from the layout.
                    for (int k = 0; k < choices.length; k++) {
                        View ciView = view.findViewById(choices[k]);
                        if (ciView == null) break;
                        ciView.findViewById(R.id.choice_letter).setBackgroundResource(R.drawable.ic_tmbj);
                        ciView.findViewById(R.id.choice_result).setBackgroundResource(R.drawable.ic_tmbj);
                    }
                    TextView letter = (TextView) v.findViewById(R.id.choice_letter);
                    TextView result = (TextView) v.findViewById(R.id.choice_result);
                    // Only a tag equal to the String true counts as a correct answer.
                    if ("true".equals(letter.getTag())) {
                        letter.setBackgroundResource(R.drawable.ic_checkinright);
                        result.setBackgroundResource(R.drawable.ic_right);
                        HsSoundUtil.play(context, R.raw.right);
                    } else {
                        letter.setBackgroundResource(R.drawable.ic_checkingwrong);
                        result.setBackgroundResource(R.drawable.ic_wrong);
                        HsSoundUtil.play(context, R.raw.wrong);
                    }
                }
            });
            TextView letter = (TextView) view.findViewById(resId).findViewById(R.id.choice_letter);
            letter.setText(Utils.getChoosableLetter(i));
            // The tag records this item's getChecked value, which the click handler reads to judge
            // the answer.
            letter.setTag(choiceItem.getChecked());
            TextView desc = (TextView) view.findViewById(resId).findViewById(R.id.choice_description);
            desc.setText(choiceItem.getText());
        }
    }
}
