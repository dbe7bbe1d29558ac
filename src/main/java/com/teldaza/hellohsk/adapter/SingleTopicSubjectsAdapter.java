/*
 * Lists fill-in-the-blank questions, numbering rows from 1 and showing each question with its
 * bracketed answer replaced by "( )". The extracted answer is stored on the text view under
 * R.id.tag_one, so it can be read back from the row.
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

public class SingleTopicSubjectsAdapter extends ArrayAdapter<ChoiceTopic> {

    public SingleTopicSubjectsAdapter(Context context, int resourceId,
            List<ChoiceTopic> topics) {
        super(context, resourceId, topics);

    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        ItemHolder subject;
        ChoiceTopic topic = getItem(position);
        if (topic == null)
            return null;
        String text, correctAnswer;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.practice_single_topic_subject, null);
            subject = new ItemHolder();
            subject.subjectOrder = (TextView) convertView.findViewById(R.id.subject_order);
            subject.subjectText = (TextView) convertView.findViewById(R.id.subject_text);
            convertView.setTag(subject);
        }
        subject = (ItemHolder) convertView.getTag();
        subject.subjectOrder.setText((position + 1) + ".");
        text = topic.getTopicBody().getText();
        // The answer is the text between the first "[" and the first "]"; for example, "He [is]
        // here" gives "is". The greedy replace below turns that text into "He ( ) here". With two
        // brackets, as in "a [x] b [y]", it collapses everything from the first "[" to the last
        // "]" into a single "( )".
        correctAnswer = text.substring(text.indexOf("[") + 1, text.indexOf("]"));
        subject.subjectText.setText(text.replaceAll("\\[.*\\]", "( )"));
        subject.subjectText.setTag(R.id.tag_one, correctAnswer);
        return convertView;
    }

    private class ItemHolder {
        TextView subjectOrder;
        TextView subjectText;
    }
}
