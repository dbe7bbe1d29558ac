/*
 * Fills order-history rows from a list of OrderDataBean. The date, status text and highlighted
 * hold line are derived once, written back onto the bean, and read from it on later binds, so
 * scrolling does not recompute them. Rows with status 1 or 7 show an action button. Its click goes
 * to the listener set through setOnItemClickListener, as the position plus action 0. Status names
 * come from string resources looked up by name, with a generic fallback.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.interfaces.OnItemClickListener;
import com.teldaza.hellohsk.pojo.OrderDataBean;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.List;

public class MyOrderAdapter extends BaseAdapter {


	private Context context;

	private List<OrderDataBean> orderDataBeans;

	private OnItemClickListener onItemClickListener;

	public MyOrderAdapter(Context context, List<OrderDataBean> orderDataBeans) {
		this.context = context;
		this.orderDataBeans = orderDataBeans;
	}

	@Override
	public int getCount() {
		return orderDataBeans.size();
	}

	@Override
	public OrderDataBean getItem(int position) {
		return orderDataBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_myorder, null);
			holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
			holder.orderName = (TextView) convertView.findViewById(R.id.order_name);
			holder.orderPrice = (TextView) convertView.findViewById(R.id.order_price);
			holder.orderPriceCurrency = (TextView) convertView.findViewById(R.id.order_price_currency);
			holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
			holder.orderHold = (TextView) convertView.findViewById(R.id.order_hold_str);
			holder.orderActual = (TextView) convertView.findViewById(R.id.order_actual_txt);
			holder.orderActualCurrency = (TextView) convertView.findViewById(R.id.order_actual_currency);
			holder.orderStatusBtn = (TextView) convertView.findViewById(R.id.status_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		OrderDataBean orderDataBean = getItem(position);
		if(orderDataBean!=null){
			String time = orderDataBean.getTime();
			if(StringUtil.isEmpty(time)){
				// The creation time is scaled by 1000L into a long millisecond value before being
				// formatted as year-month-day.
				time = Utils.formatTimeStamp(orderDataBean.getCreateTime()*1000L,"yyyy-MM-dd");
				orderDataBean.setTime(time);
			}
			holder.orderTime.setText(time);
			int statuCode = orderDataBean.getStatusCode();
			String statusName = orderDataBean.getStatusName();
			if(StringUtil.isEmpty(statusName)){
				statusName = getStatusName(statuCode);
				orderDataBean.setStatusName(statusName);
			}
			holder.orderStatus.setText(statusName);
			// The hold line appears only when the HSC count is positive. Otherwise it is set GONE,
			// so a recycled row does not show a previous order's text.
			if(orderDataBean.getHSC()>0){
				holder.orderHold.setVisibility(View.VISIBLE);
				SpannableString holdStr = orderDataBean.getHoldStr();
				if(holdStr==null){
					holdStr = getHoldStr(orderDataBean.getHSC(),orderDataBean.getDeductAmount(),orderDataBean.getPayCurrency());
					orderDataBean.setHoldStr(holdStr);
				}
				holder.orderHold.setText(holdStr);
			}else
				holder.orderHold.setVisibility(View.GONE);
			
			holder.orderActualCurrency.setText(orderDataBean.getPayCurrency());
			// Prefixing with "" turns the amount into a String, so setText shows the number
			// instead of treating it as a resource id.
			holder.orderActual.setText(""+orderDataBean.getPayAmount());	
			holder.orderPriceCurrency.setText(orderDataBean.getCurrency());
			holder.orderPrice.setText(""+orderDataBean.getAmount());
			holder.orderName.setText(orderDataBean.getProductName());
			
			// Only status codes 1 and 7 get the button, each with its own label. The click
			// listener is replaced on every bind, so it captures this row's position rather than
			// the one a recycled view was first built for.
			if(1==statuCode||7==statuCode){
				holder.orderStatusBtn.setVisibility(View.VISIBLE);
				if(1==statuCode)
					holder.orderStatusBtn.setText(R.string.imm_pay);
				else
					holder.orderStatusBtn.setText(R.string.repet_submit);
				
				holder.orderStatusBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(onItemClickListener!=null){
							onItemClickListener.onItemClick(position, 0);
						}
					}
				});
			}else
				holder.orderStatusBtn.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	/**
	 * Caches the row's child views, so findViewById runs only when a row is first inflated.
	 */
	class ViewHolder{
		private TextView orderStatus,orderName,orderPrice,orderPriceCurrency,orderTime,orderHold,orderActual,orderActualCurrency,orderStatusBtn;
		
	}
	
	/**
	 * Looks up the string resource named "orderstatus" followed by the code; for example, code 3
	 * looks up orderstatus3. Code -1, a lookup exception, or a missing name (getIdentifier returns
	 * 0) all fall back to R.string.ordderstatus.
	 */
	private String getStatusName(int statusCode){
		int id = R.string.ordderstatus;
		try {
			id = -1==statusCode?R.string.ordderstatus:context.getResources().getIdentifier("orderstatus"+statusCode,"string", context.getPackageName());	
		} catch (Exception e) {
			id = R.string.ordderstatus;
		}
		if (id == 0) {
			id = R.string.ordderstatus;
		}
		return context.getString(id);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}
	
	/**
	 * Fills the hs_hold_str template, putting the balance in place of "_" and currency plus hold
	 * in place of "%", and colors both inserted pieces. indexFirst comes from the raw template and
	 * indexEnd from the text after the balance is inserted, which matches the final text when "_"
	 * comes before "%". Example: "Use _ HSC, deduct %" with balance 50, currency "USD" and hold
	 * 2.5 gives "Use 50 HSC, deduct USD2.5", with spans [4,6) and [19,25).
	 */
	private SpannableString getHoldStr(long balance,double hold,String currency){
		String hsHoldStr = context.getString(R.string.hs_hold_str);
		String hod =  currency+hold;
		String b = ""+balance;
		int indexFirst = hsHoldStr.indexOf("_");
		hsHoldStr = hsHoldStr.replace("_", b);
		int indexEnd = hsHoldStr.indexOf("%");
		hsHoldStr = hsHoldStr.replace("%", hod);
		SpannableString sp = new SpannableString(hsHoldStr);
		sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_orange_red)), indexFirst, indexFirst+b.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.light_orange_red)), indexEnd, indexEnd+hod.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return sp;
	}
}
