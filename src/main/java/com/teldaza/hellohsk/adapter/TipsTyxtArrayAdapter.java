/*
 * Builds one list row per ChoiceTopic, showing the question number, the sentence, the correct
 * answer letter, an optional picture and, for one topic type, a tips block. Each call to getView
 * inflates a new row and ignores the view passed in. The numbered button stores an audio path
 * (dest plus the topic's audio name) in its tag, and a click hands that path to the lesson detail
 * activity's playAudio. The picture is chosen from picNames by the reference answer minus one and
 * is resolved under the same dest prefix.
 */
package com.teldaza.hellohsk.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.custom.PinyinView;
import com.teldaza.hellohsk.pojo.ChoiceTopic;
import com.teldaza.hellohsk.utils.Utils;

import java.util.List;

public class TipsTyxtArrayAdapter extends ArrayAdapter<ChoiceTopic> {

	/**
	 * Path prefix joined to both audio names and picture names.
	 */
	private String desti;
	private LessonDetailActivity ldActivity;
	private String[] pics;
	private String topicType;

	public TipsTyxtArrayAdapter(Context context, int resource,
			List<ChoiceTopic> items, String dest,
			LessonDetailActivity _ldActivity, String[] picNames,
			String _topicType) {
		super(context, resource, items);
		this.desti = dest;
		this.ldActivity = _ldActivity;
		this.pics = picNames;
		this.topicType = _topicType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ChoiceTopic choiceTopic = getItem(position);
		ItemHolder itemHolder = new ItemHolder();
		convertView = LayoutInflater.from(getContext()).inflate(
				R.layout.lv_tyxt_subject_item, null);
		itemHolder.subjectOrder = (Button) convertView
				.findViewById(R.id.subject_order);
		itemHolder.text = (PinyinView) convertView
				.findViewById(R.id.tips_text);
		itemHolder.correctAnswer = (TextView) convertView
				.findViewById(R.id.tips_text_correct_answer);
		itemHolder.pic = (ImageView) convertView
				.findViewById(R.id.tips_correct_pic);
		itemHolder.tips = (TextView) convertView
				.findViewById(R.id.tips_text_answer);
		convertView.setTag(itemHolder);
		// The holder was set as the tag just above, so the tag read back is that same holder and
		// the branch below runs.
		Object object = convertView.getTag();
		if (object != null) {
			ItemHolder _itemHolder = (ItemHolder) convertView.getTag();
			_itemHolder.subjectOrder.setText((position + 1) + ".");
			// The path is kept on the button so the listener can read it from the clicked view.
			_itemHolder.subjectOrder.setTag(desti
					+ choiceTopic.getTopicBody().getAudio());
			_itemHolder.subjectOrder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ldActivity.playAudio(v.getTag().toString());
				}
			});
			String sentence = choiceTopic.getTopicBody().getText();
			// A '|' marks a line break, so "A|B" is shown as "A" and "B" on two lines.
			if (sentence.indexOf("|") != -1) {// if multi, display in two lines.
				sentence = choiceTopic.getTopicBody().getText()
						.replace("|", "\n");
			}
			_itemHolder.text.setText(sentence);
			// The reference answer is a 1-based number, so "2" gives index 1 for
			// getChoosableLetter; text that is not a number makes parseInt throw
			// NumberFormatException.
			_itemHolder.correctAnswer.setText(Utils.getChoosableLetter(Integer
					.parseInt(choiceTopic.getReferAnswer()) - 1));
			// only show the picture when the answer index is within range.
			int correctIndex = Integer.parseInt(choiceTopic.getReferAnswer()) - 1;
			// With three picture names, answers 1 to 3 show a picture, while 0 or 4 leave the
			// ImageView as inflated.
			if (correctIndex >= 0 && correctIndex <= (pics.length - 1)) {
				_itemHolder.pic.setImageURI(Uri.parse(desti
						+ pics[correctIndex]));
			}
			// Only topic type "10" fills the tips view; for other types it stays as inflated.
			if ("10".equals(topicType)) {
				StringBuffer tipsText = new StringBuffer();
				// The bold heading, a line break and two tabs come before the review text, and the
				// result is rendered by Html.fromHtml.
				tipsText.append("<b>")
						.append(getContext().getString(R.string.answer_tips))
						.append("</b>").append("<br>").append("\t\t")
						.append(choiceTopic.getReviews());
				_itemHolder.tips.setText(Html.fromHtml(tipsText.toString()));
			}
		}
		return convertView;
	}

	private class ItemHolder {
		public Button subjectOrder;
		public PinyinView text;
		public TextView correctAnswer;
		public ImageView pic;
		public TextView tips;
	}
}
