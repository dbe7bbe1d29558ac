/*
 * Prepares the completion record of one lesson: loads the current user's stored record, or builds
 * a new one with status 1 marked as unsaved, and fills an empty practice count with the number of
 * subjects in the lesson's XML file. The record and the saved flag go to the context, which must
 * be a LessonDetailActivity, through initProgressDataCallBack.
 */
package com.teldaza.hellohsk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.db.CompleteProgressDBHelper;
import com.teldaza.hellohsk.pojo.CompleteProgress;
import com.teldaza.hellohsk.utils.Utils;
import com.teldaza.hellohsk.utils.XmlDataReader;

public class InitProgressDataTask extends AsyncTask<String, Integer, Long> {

	private Context mContext;
	
	private CompleteProgress cp;
	
	private boolean iSaved = true;//this record had saved to DB yet

	private String filePath;//file the subject count is read from
	
	public InitProgressDataTask(Context _ctx,String _filePath){
		filePath = _filePath;
		mContext = _ctx;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Long doInBackground(String... params) {
		CompleteProgressDBHelper dbHelper = new CompleteProgressDBHelper(
				mContext);
		String lessonId = params[0];

		cp = dbHelper.getLessonRecord(lessonId, Utils.getUid(mContext)); // get lesson record from local DB
		// With no stored record, iSaved becomes false so the callback can tell the new record from
		// one already in the database.
		if (cp == null) {
			cp = new CompleteProgress();
			cp.lessonId = lessonId;
			cp.status = 1;
			iSaved = false;
		}
		// A count of 0, on a new or a stored record, is replaced by the subject count read from
		// filePath.
		if(cp.practiceCount == 0){
			int numOfSubjects = XmlDataReader.getNumOfSubjects(filePath);
			cp.practiceCount = numOfSubjects;
		}
		
		return 1l;
	}

	@Override
	protected void onPostExecute(Long result) {
		((LessonDetailActivity)mContext).initProgressDataCallBack(cp,iSaved);
	}

}
