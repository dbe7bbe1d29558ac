/*
 * Binds each Message to a single-title row of R.layout.lv_message_item, reusing recycled rows
 * through a ViewHolder kept as the row's tag, and marks messages whose status is 0 with a light
 * gray background.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.pojo.Message;

import java.util.List;

public class MessageListAdapter extends ArrayAdapter<Message> {

    public MessageListAdapter(Context context, int resourceId,
            List<Message> menuItems) {
        super(context, resourceId, menuItems);
    }

    @Override
    public View getView(int position, View convertView,
            ViewGroup parent) {
        ViewHolder viewHolder = null;
        Message msg = getItem(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lv_message_item, null, false);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.lv_msg_item_title);
            convertView.setTag(viewHolder);
        }
        viewHolder = (ViewHolder) convertView.getTag();
        viewHolder.titleView.setText(msg.title);
        // Storing the Message under R.id.tag_one lets any code holding the title view read the
        // item back from it.
        viewHolder.titleView.setTag(R.id.tag_one,msg);
        // Both branches set the background because a recycled row may still carry the gray from an
        // earlier status-0 message, and resource 0 clears it.
        if(msg.status==0)
            viewHolder.titleView.setBackgroundColor(getContext().getResources().getColor(R.color.light_gray));
        else
            viewHolder.titleView.setBackgroundResource(0);
        return convertView;
    }

    public class ViewHolder{
        TextView titleView;
    }

}
