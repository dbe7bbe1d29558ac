/*
 * Rewrites the user id on stored practice records to the current uid off the main thread and
 * returns 1 once the update call returns; it has no onPostExecute.
 */
package com.teldaza.hellohsk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teldaza.hellohsk.db.PracticeRecordDBHelper;
import com.teldaza.hellohsk.utils.Utils;

public class UpdateUidTask extends AsyncTask<Void, Integer, Long>{
	private Context mContext;
	public UpdateUidTask(Context context){
		mContext = context;
	}
	
	@Override
	protected Long doInBackground(Void... params) {
		PracticeRecordDBHelper recordDBHelper = new PracticeRecordDBHelper(mContext);
		recordDBHelper.updateUid(Utils.getUid(mContext));
		return 1l;
	}

}
