/*
 * Shows the VIP plans as cards and keeps the checked one in checkIndex. A tap moves checkIndex and
 * redraws every card, so only the new one has the selected background. It then tells the listener,
 * which can call getCheckIndex to learn the choice.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.pojo.VipBuy;

import java.util.List;

/** The VIP plans, one checked: tapping a row checks it. */
public class BuyVipAdapter extends BaseAdapter {
	public interface BuyVipInterface {
		void onItemClick();
	}

	private final Context context;
	private final List<VipBuy> vipBuys;
	/**
	 * Index into vipBuys, 0 by default, so the first plan is checked before any tap; with an empty
	 * list it still reads 0 although there is no plan.
	 */
	private int checkIndex;
	private BuyVipInterface buyVipInterface;

	public BuyVipAdapter(Context context, List<VipBuy> vipBuys) {
		this.context = context;
		this.vipBuys = vipBuys;
	}

	public int getCheckIndex() {
		return checkIndex;
	}

	public void setBuyVipInterface(BuyVipInterface buyVipInterface) {
		this.buyVipInterface = buyVipInterface;
	}

	@Override
	public int getCount() {
		return vipBuys.size();
	}

	@Override
	public VipBuy getItem(int position) {
		return vipBuys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.vip_card_item, parent, false);
		}
		VipBuy vipBuy = getItem(position);
		((TextView) convertView.findViewById(R.id.tv_card_title)).setText(vipBuy.getDuration());
		((TextView) convertView.findViewById(R.id.tv_price)).setText("$" + vipBuy.getDiscountedUSD());
		((TextView) convertView.findViewById(R.id.tv_items)).setText(vipBuy.getDescription());
		((ViewGroup) convertView).getChildAt(0).setBackgroundResource(
				position == checkIndex ? R.drawable.vip_card_selected_bg : 0);
		// A new listener on each bind captures this row's position, so a recycled view never keeps
		// its old one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkIndex = position;
				notifyDataSetChanged();
				if (buyVipInterface != null) {
					buyVipInterface.onItemClick();
				}
			}
		});
		return convertView;
	}
}
