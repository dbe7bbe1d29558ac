/*
 * Lists single-choice review items. Each row shows its number, the question with the bracketed
 * answer blanked and "|" turned into line breaks, the answer itself, and the topic's review text
 * as analysis.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.pojo.ChoiceTopic;

import java.util.List;

public class TipsSingleTopicAdapter extends ArrayAdapter<ChoiceTopic> {


    public TipsSingleTopicAdapter(Context context, int resourceId,
            List<ChoiceTopic> choiceTopics) {
        super(context, resourceId, choiceTopics);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChoiceTopic choiceTopic = getItem(position);
        // A null item yields a null view rather than an empty row.
        if (choiceTopic == null)
            return null;
        if (convertView == null) {
            ItemHolder itemHolder = new ItemHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lv_single_topic_tip_item, null);
            itemHolder.subjectOrder = (TextView) convertView.findViewById(R.id.subject_order);
            itemHolder.subjectText = (TextView) convertView.findViewById(R.id.subject_text);
            itemHolder.correctAnswer = (TextView) convertView.findViewById(R.id.tips_text_answer);
            itemHolder.tips = (TextView) convertView.findViewById(R.id.tips_analysis);
            convertView.setTag(itemHolder);
        }
        ItemHolder itemHolder = (ItemHolder) convertView.getTag();
        if (itemHolder == null)
            return convertView;
        else {
            itemHolder.subjectOrder.setText((position + 1) + ".");
            String text = choiceTopic.getTopicBody().getText();
            // The greedy replace blanks everything from the first "[" to the last "]", so "A [B]
            // C|D" displays as "A ( ) C" with "D" on a new line.
            itemHolder.subjectText.setText(text.replaceAll("\\[.*\\]", "( )").replaceAll("\\|", "\n"));
            // The answer is taken from the raw text, not the blanked text above; for example, "A
            // [B] C|D" gives "B".
            String correctAnswer = text.substring(text.indexOf("[") + 1, text.indexOf("]"));
            itemHolder.correctAnswer.setText(correctAnswer);
            itemHolder.tips.setText(choiceTopic.getReviews());
        }
        return convertView;
    }


    private class ItemHolder {
        TextView subjectOrder;
        TextView subjectText;
        TextView correctAnswer;
        TextView tips;
    }
}
