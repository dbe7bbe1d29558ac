/*
 * Draws each Lesson as a grid cell with a round progress ring sized from the screen width, its
 * name, its second-language name and either a percentage or a flag image. Non-free lessons get a
 * VIP background unless unlocked. Lessons whose status is not 1 get a download icon. The rest show
 * the percentage taken from getTotal. The unlock flag is fixed when the adapter is constructed.
 */
package com.teldaza.hellohsk.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.custom.RoundProgressBar;
import com.teldaza.hellohsk.pojo.Lesson;
import com.teldaza.hellohsk.utils.Utils;

import java.util.List;

public class LessonsItemAdapter extends ArrayAdapter<Lesson> {
	private int roundProgressWidth = 0;
	private boolean clearBuffer = false;
	private boolean unlock = false;
	
	public LessonsItemAdapter(Context context, int resource, List<Lesson> objects,boolean canUnlock) {
		super(context, resource, objects);
		int screenWidth = Utils.getWidthPx(context);
		// One third of the screen width minus 60 dp, less another 30 dp. For instance, a 1080 px
		// screen where 60 dp is 180 px and 30 dp is 90 px gives (1080 - 180) / 3 - 90 = 210 px.
		int tempWidth = (screenWidth - Utils.dp2px(60f)) / 3;
		roundProgressWidth = tempWidth - Utils.dp2px(30f);
		unlock = canUnlock;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_lessons_adapter, null);
			holder.mProgressBar = (RoundProgressBar) convertView.findViewById(R.id.lessons_progress);
			holder.mPgTv = (TextView) convertView.findViewById(R.id.lesson_progress_prec);
			holder.mCnName = (TextView) convertView.findViewById(R.id.lesson_cn_name);
			holder.mEnName = (TextView) convertView.findViewById(R.id.lesson_en_name);
			holder.mDownLoadFlag = (TextView) convertView.findViewById(R.id.lesson_progress_download);
			holder.mProgressRel = (RelativeLayout) convertView.findViewById(R.id.roundp_rel);
			// The square ring size is fixed for the adapter's lifetime, so it is applied only when
			// a cell is first inflated; recycled cells already carry it.
			holder.mProgressRel.setLayoutParams(new LinearLayout.LayoutParams(roundProgressWidth, roundProgressWidth));			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Lesson lesson = getItem(position);
		if (lesson != null) {
			holder.mCnName.setText(lesson.getName());
			String secondLang = Utils.getSecondLang(getContext(), lesson);
			holder.mEnName.setText(secondLang);
			// getTotal is used as the percentage as it is, with no clamping or rounding.
			int prec = lesson.getTotal();
			holder.mProgressBar.setProgress(prec);
			holder.mPgTv.setText(prec + "%");
			//if it's vip lesson
			if(lesson.getFree()==0 && !unlock){
				holder.mDownLoadFlag.setBackgroundResource(R.drawable.lesson_vip_bg);
				holder.mDownLoadFlag.setVisibility(View.VISIBLE);
				holder.mPgTv.setVisibility(View.GONE);
			}else {
				//it's download already
				if (lesson.getStatus() == 1) {
					holder.mDownLoadFlag.setVisibility(View.GONE);
					holder.mPgTv.setVisibility(View.VISIBLE);
				}else{
					holder.mDownLoadFlag.setBackgroundResource(R.drawable.ic_download);
					holder.mDownLoadFlag.setVisibility(View.VISIBLE);
					holder.mPgTv.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	class ViewHolder {
		RoundProgressBar mProgressBar;
		TextView mPgTv;
		TextView mCnName;
		TextView mEnName;
		TextView mDownLoadFlag;
		RelativeLayout mProgressRel;
	}

	public boolean isClearBuffer() {
		return clearBuffer;
	}

	public void setClearBuffer(boolean clearBuffer) {
		this.clearBuffer = clearBuffer;
	}
}
