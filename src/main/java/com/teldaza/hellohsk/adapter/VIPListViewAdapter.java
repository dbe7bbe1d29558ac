/*
 * Renders purchase options as cards showing a description, a dollar price and a marked list of
 * items, and highlights the card at selectedIndex. Every card is inflated anew on each getView
 * call. After the card is built, its tags carry the holder and, under two ids, the USD amount and
 * the price, so code holding the view can read them back. getView reads selectedIndex on every
 * call, so a change made through setSelectedIndex appears only on rows that are built afterwards.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.pojo.VipBuy;
import com.teldaza.hellohsk.utils.StringUtil;

import java.util.List;

public class VIPListViewAdapter extends ArrayAdapter<VipBuy> {

	
	/**
	 * Position of the highlighted card; the constructor or setSelectedIndex sets it.
	 */
	private int selectedIndex = 0;

	public VIPListViewAdapter(Context context, int resource, List<VipBuy> items, int dsi) {
		super(context, resource, items);
		selectedIndex = dsi;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		VipBuy records = getItem(position);
		// A missing item yields a null view instead of a row.
		if (records == null) {
			return null;
		}

		ViewHolder viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(getContext()).inflate(
				R.layout.vip_card_item, null);
		
		viewHolder.tvCardTitle = (TextView) convertView.findViewById(R.id.tv_card_title);
		viewHolder.tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
		viewHolder.tvItems = (TextView) convertView.findViewById(R.id.tv_items);
		
		
		viewHolder.tvCardTitle.setText(records.getDescription());
		viewHolder.tvPrice.setText("$"+records.getDiscountedUSD());
		// Items are a '|'-separated string; "A|B" becomes two lines, each starting with a coloured
		// "| " marker. An empty string leaves tvItems as inflated.
		if(!StringUtil.isEmpty(records.getItems()))
		{
			StringBuffer itemsSbf = new StringBuffer();
			if(records.getItems().indexOf("|")==-1)
			{
				itemsSbf.append("<br><font color='")
				.append(this.getContext().getResources().getColor(R.color.letter_color_opacity))
				.append("'>")
				.append("| ")
				.append("</font>")
				.append(records.getItems())
				.append("<br>");
			}else 
			{
				String[]itemsArray = records.getItems().split("\\|");
				for (int i = 0; i < itemsArray.length;i++) {
					itemsSbf.append("<br><font color='")
					.append(this.getContext().getResources().getColor(R.color.letter_color_opacity))
					.append("'>")
					.append("| ")
					.append("</font>")
					.append(itemsArray[i])
					.append("<br>");
				}
			}
			viewHolder.tvItems.setText(Html.fromHtml(itemsSbf.toString()));
		}
		// Only the selected position gets the selected background, placed on the root's first
		// child; other cards keep the layout's default because each card is freshly inflated.
		if (selectedIndex == position)
			((ViewGroup)convertView).getChildAt(0).setBackgroundResource(R.drawable.vip_card_selected_bg);
		convertView.setTag(viewHolder);
		// The USD amount and the price ride on the view itself, beside the holder.
		convertView.setTag(R.id.tag_one, records.getUSD());
		convertView.setTag(R.id.tag_two, records.getPrice());
		return convertView;
	}
	
	private class ViewHolder {
		private TextView tvCardTitle;
		private TextView tvPrice;
		private TextView tvItems;

	}
	public int getSelectedIndex() {
		return selectedIndex;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}


}
