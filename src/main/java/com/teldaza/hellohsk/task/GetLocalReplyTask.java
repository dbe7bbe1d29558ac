/*
 * Looks up the stored reply for the record's user and topic on a background thread, then hands
 * that stored record, or the caller's own record when none is found, to
 * ReplyService.setCurrentReply.
 */
package com.teldaza.hellohsk.task;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.teldaza.hellohsk.db.ReplyRecorDBHelper;
import com.teldaza.hellohsk.pojo.ReplyRecord;
import com.teldaza.hellohsk.service.ReplyService;
import com.teldaza.hellohsk.utils.Utils;

public class GetLocalReplyTask extends AsyncTask<Void, Integer, Long> {

	private Context mContext;
	private ReplyRecord record;
	private ReplyService replyService;

	public GetLocalReplyTask(Context context,ReplyRecord rr,ReplyService replyService) {
		super();
		mContext = context;
		this.replyService = replyService;
		record = rr;
	}

	@Override
	protected Long doInBackground(Void... params) {
		// A record without a uid takes the current user's before the lookup by uid and topic id.
		if(TextUtils.isEmpty(record.getUid())){
			record.setUid(Utils.getUid(mContext));
		}
		ReplyRecorDBHelper dbHelper = new ReplyRecorDBHelper(mContext);
		dbHelper.open();
		ReplyRecord localRecord = dbHelper.querySingleRecord(record.getUid(),record.getTopicId());// get reply records from local 
		if(localRecord != null){
			record = localRecord;
		}
		return 1l;
	}

	@Override
	protected void onPostExecute(Long result) {
		// Runs on the UI thread; 1 and null are passed unchanged in every case.
		replyService.setCurrentReply(record,1,null);
	}

	
}
