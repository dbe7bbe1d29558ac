/*
 * Lays out a reply thread. Each ReplyContent row shows its time and puts its text in either the
 * left or the right bubble, depending on whether its creatorId equals the uid given at
 * construction.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.pojo.ReplyContent;

import java.util.List;

public class ReplyAdapter extends BaseAdapter{

	private List<ReplyContent> msgList;
	private Context ctx;
	/**
	 * This id is compared against each reply's creatorId; when it is null, every message goes to
	 * the right-hand bubble.
	 */
	private String uid;
	
	
	public ReplyAdapter(Context ctx,List<ReplyContent> msgList,String uid) {
		this.ctx = ctx;
		this.msgList = msgList;
		this.uid = uid;
	}
	
	@Override
	public int getCount() {
		
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(ctx).inflate(R.layout.item_reply, null);
			holder.leftRel = (RelativeLayout) convertView.findViewById(R.id.left_rel);
			holder.rightRel = (RelativeLayout) convertView.findViewById(R.id.right_rel);
			holder.leftTv = (TextView) convertView.findViewById(R.id.left_content);
			holder.rightTv = (TextView) convertView.findViewById(R.id.right_content);
			holder.timeTv = (TextView) convertView.findViewById(R.id.reply_time);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		
		ReplyContent replyContent = msgList.get(position);
		if(replyContent!=null){
			// timeStamp is shown exactly as stored, with no formatting.
			holder.timeTv.setText(replyContent.timeStamp);
			// Each branch makes one side visible and sets the other GONE, because a recycled row
			// may have either side showing from its previous item.
			if(uid!=null&&uid.equals(replyContent.creatorId)){
				holder.leftRel.setVisibility(View.VISIBLE);
				holder.rightRel.setVisibility(View.GONE);
				holder.leftTv.setText(replyContent.contents);
			}else{
				holder.leftRel.setVisibility(View.GONE);
				holder.rightRel.setVisibility(View.VISIBLE);
				holder.rightTv.setText(replyContent.contents);
			}
		}
		return convertView;
	}
	
	class ViewHolder{
		private RelativeLayout leftRel;
		private RelativeLayout rightRel;
		private TextView leftTv;
		private TextView rightTv;
		private TextView timeTv;
		
	}

}
