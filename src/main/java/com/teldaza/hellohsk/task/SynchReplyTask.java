/*
 * Runs one send or fetch in the background, then reports the outcome back on the main thread.
 * doInBackground calls NetWorkService, checks the reply, updates the caller's record in place and
 * merges it into the reply table. onPostExecute then passes that same record, the int flag and any
 * stored message to ReplyService.
 */
package com.teldaza.hellohsk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.db.ReplyRecorDBHelper;
import com.teldaza.hellohsk.pojo.ReplyRecord;
import com.teldaza.hellohsk.pojo.ReplyRecordBaseBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.service.ReplyService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.Utils;

import java.util.HashMap;

/**
 * Keeps a topic's thread with the teacher in step with the server: mode 1 sends the record's new question
 * (faq/consummation), mode 0 fetches the thread (faq/point). The thread is stored in the reply table, and the
 * caller is told with setCurrentReply: 2 sent, 0 fetched, -1 failed (with the server's message, if any).
 */
public class SynchReplyTask extends AsyncTask<Void, Void, Integer> {
	public static final int MODE_FETCH = 0;
	public static final int MODE_SEND = 1;
	/**
	 * Sent as the version argument of both requests.
	 */
	private static final String VERSION = "2";

	private final Context mContext;
	private final ReplyRecord record;
	private final ReplyService replyService;
	private final int mode;
	/**
	 * Written in doInBackground only when a request fails, and read later in onPostExecute; on
	 * success it stays null.
	 */
	private String message;

	public SynchReplyTask(Context context, ReplyRecord record, ReplyService replyService, int mode) {
		mContext = context;
		this.record = record;
		this.replyService = replyService;
		this.mode = mode;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		MyApplication app = MyApplication.getInstance();
		NetWorkService service = new NetWorkService();
		if (mode == MODE_SEND) {
			HashMap<String, Object> result = service.sendWriteReply(record, app.getProductId(), app.getLanguage(),
					app.getEmail(), VERSION);
			if (result == null || !Boolean.TRUE.equals(result.get("Success"))) {
				// If the map has no Message entry, String.valueOf produces the text "null", not a
				// null reference.
				message = result == null ? null : String.valueOf(result.get("Message"));
				return -1;
			}
		} else {
			ReplyRecordBaseBean bean = HttpUtils.getResult(ReplyRecordBaseBean.class, service.getCallToHelpQuery(
					app.getProductId(), record.getTopicId(), app.getLanguage(), app.getEmail(), VERSION));
			if (bean == null || !bean.isSuccess() || bean.getResults() == null) {
				message = bean == null ? null : bean.getMessage();
				return -1;
			}
			// Overwrites the record's contents with the server's records, so local text is
			// replaced on every successful fetch.
			record.setContents(bean.getResults().getRecords());
		}
		record.setFromServer(true);
		// Fills uid only when it is missing, so an existing uid is kept.
		if (record.getUid() == null) {
			record.setUid(Utils.getUid(mContext));
		}
		ReplyRecorDBHelper dbHelper = new ReplyRecorDBHelper(mContext);
		dbHelper.open();
		dbHelper.merge(record);
		// Every mode other than MODE_SEND, not only MODE_FETCH, takes the fetch path and returns
		// 0.
		return mode == MODE_SEND ? 2 : 0;
	}

	@Override
	protected void onPostExecute(Integer flag) {
		replyService.setCurrentReply(record, flag, message);
	}
}
