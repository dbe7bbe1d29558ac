/*
 * Lists vocabulary words, with each row showing the Chinese, the second-language meaning and,
 * optionally, the pinyin; the row at curIndex is highlighted. The needPy flag, fixed at
 * construction, picks between two layouts and two text formats. With pinyin, a PinyinView receives
 * one '^'-joined string; without it, a plain TextView shows the Chinese and the meaning on
 * separate lines. In both cases the title view's tag holds the audio path (folder plus audio
 * name), and the horn icon is hidden when a word has no audio.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.custom.PinyinView;
import com.teldaza.hellohsk.pojo.Word;
import com.teldaza.hellohsk.utils.Utils;

import java.util.List;

public class WordsArrayAdapter extends ArrayAdapter<Word> {

	/**
	 * Fixed at construction; it chooses the layout, the title view and the text format for every
	 * row.
	 */
	private boolean needPy;

	private String currentFolder;

	/**
	 * Starts at 0, so the first row is highlighted until setCurIndex is called and the rows are
	 * rebuilt.
	 */
	private int curIndex;

	public void setCurIndex(int curIndex) {
		this.curIndex = curIndex;
	}

	public WordsArrayAdapter(Context context, int resource, List<Word> items,
			String currentFolder, boolean hasPy) {
		super(context, resource, items);
		this.currentFolder = currentFolder;
		needPy = hasPy;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Word word = getItem(position);
		if (word == null) {
			return null;
		}

		WordItem wordItem = new WordItem();
		convertView = LayoutInflater.from(getContext()).inflate(
				needPy ? R.layout.lv_words_with_pinyin_item
						: R.layout.lv_words_item, null);
		wordItem.hornImage = (ImageView) convertView
				.findViewById(R.id.lv_words_item_start_btn);
		if (needPy) {
			wordItem.specialItem = (PinyinView) convertView
					.findViewById(R.id.lv_words_item_title);
			// push the horn icon down by a top margin.
			int top = Utils.dp2px(16);
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) wordItem.hornImage
					.getLayoutParams();
			rp.setMargins(0, top, 0, 0);
			wordItem.hornImage.setLayoutParams(rp);

		} else {
			wordItem.itemTitle = (TextView) convertView
					.findViewById(R.id.lv_words_item_title);
		}
		convertView.setTag(wordItem);

		StringBuffer sbf = new StringBuffer();
		// With pinyin, Chinese "X", pinyin "x" and meaning "m" give "X^x^m"; without it, they give
		// "X\nm".
		sbf.append(word.getChinese()).append(needPy ? "^" : "\n");
		if (needPy) {
			String pyText = word.getPinyin().replaceAll("\n", "");// strip line
																	// breaks
																	// from the
																	// pinyin.
			sbf.append(pyText).append("^")
					.append(Utils.getSecondLang(getContext(), word));
			wordItem.specialItem.setText(sbf.toString());
			wordItem.specialItem.setTag(currentFolder + word.getAudio());
		} else {
			sbf.append(Utils.getSecondLang(getContext(), word));
			wordItem.itemTitle.setText(sbf.toString());
			wordItem.itemTitle.setTag(currentFolder + word.getAudio());
		}

		// Every row sets its pressed and selected states and its background in both branches, so
		// only the row at curIndex is light gray.
		if (curIndex == position) {
			// selected item
			convertView.setPressed(true);
			convertView.setSelected(true);
			convertView.setBackgroundColor(getContext().getResources()
					.getColor(R.color.light_gray));
		} else {
			convertView.setPressed(false);
			convertView.setSelected(false);
			convertView.setBackgroundColor(getContext().getResources()
					.getColor(R.color.white));
		}

		// TextUtils.isEmpty is true for null as well as for "", and in either case the icon is
		// hidden; the tag set above still joins the folder with whatever getAudio returned.
		if (TextUtils.isEmpty(word.getAudio())) {
			wordItem.hornImage.setVisibility(View.GONE);
		}

		return convertView;
	}

	private class WordItem {
		ImageView hornImage;
		TextView itemTitle;
		PinyinView specialItem;// as container
	}
}
