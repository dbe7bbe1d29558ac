/*
 * Lists essay topics. Each row has a numbered button that plays the topic's audio and a text area
 * showing tips rendered from HTML. The audio path is the dest prefix plus the topic body's audio
 * name. It is kept as the button's tag and passed to LessonDetailActivity.playAudio on click.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.fragment.TipsDialogFragment;
import com.teldaza.hellohsk.pojo.ChoiceTopic;

import java.util.List;

public class TipsEssayArrayAdapter extends ArrayAdapter<ChoiceTopic> {
    /**
     * Prefix joined to each audio name; for example, "/sdcard/x/" and "a1.mp3" give
     * "/sdcard/x/a1.mp3".
     */
    private String desti;
    private LessonDetailActivity ldActivity;
    private Context context;

    public TipsEssayArrayAdapter(Context _context, int resourceId,
            List<ChoiceTopic> choiceTopics, String dest, LessonDetailActivity _ldActivity) {
        super(_context, resourceId, choiceTopics);
        desti = dest;
        ldActivity = _ldActivity;
        context = _context;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChoiceTopic choiceTopic = getItem(position);
        if (choiceTopic == null)
            return null;
        if (convertView == null) {
            ItemHolder itemHolder = new ItemHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lv_item_tips_essaytopic, null);
            itemHolder.subjectOrder = (Button) convertView.findViewById(R.id.subject_order);
            itemHolder.tips = (TextView) convertView.findViewById(R.id.tips_text_answer);
            convertView.setTag(itemHolder);
        }
        ItemHolder itemHolder = (ItemHolder) convertView.getTag();
        // A view whose tag is not set comes back unbound.
        if (itemHolder == null)
            return convertView;
        else {
            itemHolder.subjectOrder.setText((position + 1) + ".");
            // Keeping the path in the tag lets the listener read it from the clicked view instead
            // of capturing it.
            itemHolder.subjectOrder.setTag(desti + choiceTopic.getTopicBody().getAudio());
            itemHolder.subjectOrder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ldActivity.playAudio(v.getTag().toString());

                }
            });
        }
        // The StringBuffer from getTips is parsed as HTML, so its tags show as formatting in the
        // tips view.
        StringBuffer qa = TipsDialogFragment.getTips(choiceTopic, context, -1);
        itemHolder.tips.setText(Html.fromHtml(qa.toString()));
        return convertView;
    }

    private class ItemHolder {
        Button subjectOrder;
        TextView tips;
    }
}
