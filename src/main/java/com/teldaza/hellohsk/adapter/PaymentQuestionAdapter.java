/*
 * Shows one row per PayMent with its amount, order id and date, plus a retry button. The button's
 * click reports the row position to the PaymentTryAgainListener set on the adapter; with no
 * listener set, the click does nothing.
 */
package com.teldaza.hellohsk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.pojo.PayMent;
import com.teldaza.hellohsk.utils.Utils;

import java.util.List;

public class PaymentQuestionAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<PayMent> ments;
	private PaymentTryAgainListener tryAgainListener;
	public PaymentQuestionAdapter(Context ctx,List<PayMent> ments) {
		this.ments = ments;
		mInflater = LayoutInflater.from(ctx);
	}

	@Override
	public int getCount() {
		return ments.size();
	}

	@Override
	public PayMent getItem(int position) {
		return ments.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if(convertView==null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_paymentquestion, null);
			holder.hsNum = (TextView) convertView.findViewById(R.id.payment_price);
			holder.orderId = (TextView) convertView.findViewById(R.id.orderid_tv);
			holder.tryAgain = (TextView) convertView.findViewById(R.id.commit_btn);
			holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
			convertView.setTag(holder);
		}else
			holder = (ViewHolder) convertView.getTag();
		
		PayMent ment = getItem(position);
		holder.hsNum.setText(ment.getHsNum());
		holder.orderId.setText(ment.getOrderID());
		// The timestamp is scaled by 1000L into a long millisecond value before being formatted as
		// year-month-day.
		holder.orderTime.setText(Utils.formatTimeStamp(ment.getTimeStamp()*1000L,"yyyy-MM-dd"));
		// A new listener is set on every bind, so the captured position matches the item now
		// shown, even in a recycled row.
		holder.tryAgain.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(tryAgainListener!=null)
					tryAgainListener.tryAgain(position);
			}
		});
			
		return convertView;
	}

	class ViewHolder{
		TextView hsNum,orderId,orderTime,tryAgain;
	}
	
	public PaymentTryAgainListener getTryAgainListener() {
		return tryAgainListener;
	}

	public void setTryAgainListener(PaymentTryAgainListener tryAgainListener) {
		this.tryAgainListener = tryAgainListener;
	}
	
	/**
	 * Callback for the retry button. The position indexes the list given to the constructor, so
	 * getItem(position) returns the payment to retry.
	 */
	public static interface PaymentTryAgainListener{
		
		void tryAgain(int position);
	}

}
