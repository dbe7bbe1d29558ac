/*
 * Saves pending in-memory practice records for the current user to the database, then reads
 * per-group progress for one lesson and passes it to a PracticeFragment on the UI thread. The
 * fragment is called only when the query succeeded and returned at least one group.
 */
package com.teldaza.hellohsk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teldaza.hellohsk.db.PracticeRecordDBHelper;
import com.teldaza.hellohsk.db.TopicGroupDBHelper;
import com.teldaza.hellohsk.fragment.PracticeFragment;
import com.teldaza.hellohsk.pojo.TopicGroup;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.Utils;

import java.util.Map;

public class GetGroupProgressTask extends AsyncTask<String, Integer, Long>{
	private Context mContext;
	private PracticeFragment mFragment;
	private Map<Integer,TopicGroup> groups;
	
	public GetGroupProgressTask(Context context,PracticeFragment fragment) {
		super();
		mContext = context;
		mFragment = fragment;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected Long doInBackground(String... params) {
		TopicGroupDBHelper dbHelper = new TopicGroupDBHelper(mContext);
		String lessonId = params[0];
		
		String uid = Utils.getUid(mContext);
		if(Constants.PRACTICE_RECORDS != null && !Constants.PRACTICE_RECORDS.isEmpty()){
			PracticeRecordDBHelper prHelper = new PracticeRecordDBHelper(mContext);
			// The pending list is cleared only when merge reports success, so failed records stay
			// for the next attempt.
			boolean ms = prHelper.merge(Constants.PRACTICE_RECORDS,true,uid);
			if(ms){
				Constants.PRACTICE_RECORDS.clear();
			}
		}
		try{
			groups = dbHelper.queryGrouProgress(lessonId);
		}catch (Exception e) {
			e.printStackTrace();
			// A failed query returns -1, and onPostExecute then leaves the fragment untouched.
			return -1l;
		}
		return 1l;
	}

	@Override
	protected void onPostExecute(Long result) {
		if(result == 1l && groups != null && groups.size() > 0){
			mFragment.showGrouProgress(groups);
		}
	}
	
}
