/*
 * Keeps one list of messages that the adapter and the paging task share. A pull-down refresh
 * replaces it with the first page, and a pull-up load appends the page after the last message
 * held. Opening or deleting a message changes the local copy and the adapter first, then reports
 * the new status in the background, and the screen never waits for that answer. Pages are asked
 * for ten at a time, and a short page tells the list that nothing more is left.
 */
package com.teldaza.hellohsk.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.adapter.MessageListActAdapter;
import com.teldaza.hellohsk.custom.xlistview.IXListViewLoadMore;
import com.teldaza.hellohsk.custom.xlistview.IXListViewRefreshListener;
import com.teldaza.hellohsk.custom.xlistview.XListView;
import com.teldaza.hellohsk.db.MessageListDbHelper;
import com.teldaza.hellohsk.pojo.BaseBean;
import com.teldaza.hellohsk.pojo.MessageList;
import com.teldaza.hellohsk.pojo.MessageListBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The user's messages, page by page (message/list). Opening one shows it and marks it viewed; a long press deletes it
 * (message/update). A change the server could not be told of is kept in the message table and sent with the next
 * message count.
 */
public class MessageListActivity extends BaseActionbarActivity {
	/**
	 * Page size sent to the server, and also the test for more pages: a page with fewer rows than
	 * this ends loading.
	 */
	private static final int PER_PAGE_NUM = 10;
	/**
	 * Status codes written into the message's viewed field and sent as its status; 0 is read here
	 * as not yet viewed.
	 */
	private static final int VIEWED = 1;
	private static final int DELETED = 2;
	/**
	 * API version sent with both the list request and the status request.
	 */
	private static final String VERSION = "2";
	/**
	 * Backs the adapter directly, so each change here is followed by notifyDataSetChanged on the
	 * UI thread.
	 */
	private final List<MessageList> messages = new ArrayList<MessageList>();
	private XListView mListView;
	private MessageListActAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.message_title);
		mListView = (XListView) findViewById(R.id.message_lv);
		mAdapter = new MessageListActAdapter(this, messages);
		mListView.setAdapter(mAdapter);
		mListView.setPullRefreshEnable(new IXListViewRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh asks for the first page, and a good answer then clears the list before
				// filling it.
				new GetMessagesTask(true).execute();
			}
		});
		mListView.setPullLoadEnable(new IXListViewLoadMore() {
			@Override
			public void onLoadMore() {
				// Load more continues from the id of the last message held.
				new GetMessagesTask(false).execute();
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MessageList msg = (MessageList) parent.getItemAtPosition(position);
				new AlertDialog.Builder(MessageListActivity.this).setTitle(msg.getTitle())
						.setMessage(Html.fromHtml(msg.getSummary())).setPositiveButton(R.string.btn_confirm, null).show();
				// Only an unread message is reported; reopening a viewed one sends nothing.
				if (msg.getViewed() == 0) {
					msg.setViewed(VIEWED);
					mAdapter.notifyDataSetChanged();
					new UpdateMessageTask(msg).execute();
				}
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				final MessageList msg = (MessageList) parent.getItemAtPosition(position);
				new AlertDialog.Builder(MessageListActivity.this).setMessage(R.string.message_delete)
						.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The deleted status is set before the task reads it with
								// getViewed, so the request carries 2 even though the row is
								// already gone from the list.
								msg.setViewed(DELETED);
								messages.remove(msg);
								mAdapter.notifyDataSetChanged();
								new UpdateMessageTask(msg).execute();
							}
						}).setNegativeButton(R.string.btn_cancel, null).show();
				return true;
			}
		});
		mListView.update(0);
	}

	/**
	 * firstPage chooses between replacing and appending, and which footer call ends the list's
	 * spinner.
	 */
	private class GetMessagesTask extends AsyncTask<Void, Void, MessageListBean> {
		private final boolean firstPage;

		GetMessagesTask(boolean firstPage) {
			this.firstPage = firstPage;
		}

		@Override
		protected MessageListBean doInBackground(Void... params) {
			MyApplication app = MyApplication.getInstance();
			// An empty id asks for the first page; otherwise the last held message's id marks
			// where the next page starts.
			String mid = firstPage || messages.isEmpty() ? "" : messages.get(messages.size() - 1).getMessageID();
			return HttpUtils.getResult(MessageListBean.class, new NetWorkService().getCallToMessages(mid,
					String.valueOf(PER_PAGE_NUM), app.getEmail(), app.getLanguage(), app.getProductId(), "0", VERSION));
		}

		@Override
		protected void onPostExecute(MessageListBean bean) {
			if (firstPage) {
				// A refresh stamps the list with the current time as HH:mm, e.g. 14:05.
				mListView.stopRefresh(new SimpleDateFormat("HH:mm").format(new Date()));
			} else {
				mListView.stopLoadMore();
			}
			// On failure the list is left as it was, and the toast shows the server's message or,
			// with no answer at all, the network error.
			if (bean == null || !bean.isSuccess() || bean.getResults() == null) {
				UIUtils.showToast(MessageListActivity.this, bean == null
						? getString(R.string.error_network_unavailable) : bean.getMessage(), Toast.LENGTH_SHORT);
				return;
			}
			List<MessageList> page = bean.getResults().getMessages();
			if (firstPage) {
				// Cleared only after a good answer, so a failed refresh keeps the old rows.
				messages.clear();
			}
			if (page != null) {
				messages.addAll(page);
			}
			mAdapter.notifyDataSetChanged();
			// Ten rows means there may be more; 7 rows, or none, ends paging.
			if (page == null || page.size() < PER_PAGE_NUM) {
				mListView.noMoreForShow();
			} else {
				mListView.startPullLoad();
				mListView.showPullLoad();
			}
		}
	}

	/**
	 * Sends msg's current viewed value; nothing on the UI is touched after it.
	 */
	private class UpdateMessageTask extends AsyncTask<Void, Void, Void> {
		private final MessageList msg;

		UpdateMessageTask(MessageList msg) {
			this.msg = msg;
		}

		@Override
		protected Void doInBackground(Void... params) {
			MyApplication app = MyApplication.getInstance();
			BaseBean bean = HttpUtils.getResult(BaseBean.class, new NetWorkService().getCallToUpdateMessageStatus(msg,
					app.getProductId(), app.getEmail(), app.getLanguage(), msg.getViewed(), VERSION));
			// A failed or missing answer saves the message and its status under the current uid in
			// the local table, so it can be sent later.
			if (bean == null || !bean.isSuccess()) {
				new MessageListDbHelper(MessageListActivity.this).saveUpdateMsg(msg, Utils.getUid(MessageListActivity.this));
			}
			return null;
		}
	}
}
