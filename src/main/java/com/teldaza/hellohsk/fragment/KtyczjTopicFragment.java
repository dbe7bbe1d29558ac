/*
 * Shows one writing exercise inside a paged practice screen: a picture, a text prompt and a box
 * limited to 160 characters. Saving stores the draft locally on a background thread. Submitting
 * first requests the topic's status, then asks for confirmation, and sends the text on an
 * AsyncTask, or opens a purchase screen when no credit remains. All background results return
 * through a Handler whose codes 0–3 update the dialog, the per-topic cache
 * Constants.topicHelpResults and the help menu item.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.activity.membership.BuyCompositionActivity;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.db.PracticeRecordDBHelper;
import com.teldaza.hellohsk.db.ReplyRecorDBHelper;
import com.teldaza.hellohsk.pojo.KtyczjTopic;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.ReplyRecord;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.service.ReplyService;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.HashMap;

/**
 * zuowen
 */
@SuppressLint("NewApi")
public class KtyczjTopicFragment extends CompositionBaseFragment {

	private KtyczjTopic topic;
	private EditText refAnswerEdit;
	/**
	 * Index of this page in the pager. It is compared with the parent's current item so that only
	 * the visible page changes the menu or opens prompts.
	 */
	private int position;
	private ReplyService replyService;
	private String uid;
	/**
	 * Trimmed text of the last submission, kept so that handler case 3 and onActivityResult can
	 * send it again later.
	 */
	private String content;
	private LessonDetailActivity lessonDetailActivity;

	@SuppressLint("HandlerLeak")
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			// The initial status lookup has finished. Caching the result by topic id lets later
			// views of this topic skip the lookup.
			case 0:// init topic status
				clearDialog();
				if (mHelpResult != null) {
					Constants.topicHelpResults
							.put(topic.getOid(), mHelpResult);
					setMenuItemVisibility();
				}
				break;
			// The local save finished. The toast is shown only when the progress dialog exists.
			case 1:// save success
				if (mDialog != null) {
					mDialog.dismiss();
					UIUtils.showToast(getActivity(),
							getString(R.string.save_success),
							Toast.LENGTH_SHORT);
				}
				break;
			// The status lookup for a submission returned, with the submitted text in msg.obj.
			// Pages that are not visible only cache the result. A true status opens the
			// confirmation prompt, and a false one tells the parent with a null record. A null
			// result means the network was unavailable.
			case 2:// get help
				clearDialog();
				if (mHelpResult != null) {
					String content = (String) msg.obj;
					Constants.topicHelpResults
							.put(topic.getOid(), mHelpResult);
					setMenuItemVisibility();
                    if (position == ((PracticeFragment) getParentFragment())
                            .getCurrentItem()) {
                        if (mHelpResult.isStatus()) {
                            sendReplyPrompt(content,mHelpResult.getMessage());
                        } else if (replyService != null) {
                            replyService.sendReplySuccess(null, position);
                        }
                    }
				} else {
					UIUtils.showToast(getActivity(),
							getString(R.string.error_network_unavailable),
							Toast.LENGTH_SHORT);
				}

				break;
			// Sends the content field, not msg.obj.
			case 3:// send reply
				sendReply(content);
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		lessonDetailActivity = (LessonDetailActivity) getActivity();
		Bundle args = getArguments();
		topic = (KtyczjTopic) args.getSerializable("TOPIC");
		int totalNum = args.getInt("TOPIC_TOTAL_NUM");
		position = args.getInt("TOPIC_CURRENT_POSITION");
		uid = Utils.getUid(getActivity());
		View view = inflater.inflate(R.layout.practice_ktyczj_topic, container, false);

		TextView curPosition = (TextView) view
				.findViewById(R.id.tv_current_position);
		// Position 0 of 5 topics displays as "1/5".
		String positionDesc = (position + 1) + "/" + totalNum;
		curPosition.setText(positionDesc);

		MyApplication app = (MyApplication) getActivity()
				.getApplicationContext();
		String destination = app.getDestination();

		// content_pic
		ImageView imgView = (ImageView) view.findViewById(R.id.main_pic);
		// The topic's image path is resolved against the application's destination prefix.
		imgView.setImageURI(Uri
				.parse(destination + topic.getTopicBody().getImage()));

		// choosable_word
		TextView word = (TextView) view.findViewById(R.id.choosable_word);

		word.setText(topic.getTopicBody().getText());

		final String topicId = topic.getOid();

		refAnswerEdit = (EditText) view.findViewById(R.id.write_content);
		refAnswerEdit.setHint(R.string.topic_title_max);
		refAnswerEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				160) });
		mDialog = new HsDialog(getActivity(), R.style.pop_dialog,
				getString(R.string.submission), false, false);

		Button saveBtn = (Button) view.findViewById(R.id.write_save);
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = refAnswerEdit.getText().toString();
				// Non-empty text is saved. Empty text is still saved, clearing the draft, when an
				// earlier draft exists. Only when both are empty is the user told that content is
				// required.
				if (!TextUtils.isEmpty(content)) {
					mDialog.show();
					topic.setWriteContent(content);
					saveTopicStatus(content, topicId);
				} else if (!TextUtils.isEmpty(topic.getWriteContent())) {
					mDialog.show();
					topic.setWriteContent(content);
					saveTopicStatus(content, topicId);
				} else {
					UIUtils.showToast(getActivity(),
							getString(R.string.content_not_null),
							Toast.LENGTH_SHORT);
				}

			}
		});
		Button commitBtn = (Button) view.findViewById(R.id.write_commit);

		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike saving, submission trims the text and stores it in the field for later
				// resending.
				content = refAnswerEdit.getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					// With no cached status, or a true one, a code-2 status request is made and
					// its reply arrives as handler case 2. A false status goes straight to the
					// parent with a null record.
					if (mHelpResult == null || mHelpResult.isStatus()) {
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(
										Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						getTopicStatus(2,
								KtyczjTopicFragment.this.content, topic.getOid());
					} else if (replyService != null) {
						replyService.sendReplySuccess(null, position);
					}
				} else {
					UIUtils.showToast(getActivity(),
							getString(R.string.content_not_null),
							Toast.LENGTH_SHORT);
				}
			}
		});
		String content = topic.getWriteContent();
		// isContent marks the draft as already loaded, so the database is read only once per topic
		// object. Later views reuse writeContent.
		if (topic.isContent()) {
			refAnswerEdit.setText(content);
		} else {
			PracticeRecordDBHelper helper = new PracticeRecordDBHelper(
					getActivity());
			String savedAnswer = helper.getSingleReplyWrite(topic.getOid(), uid);
			topic.setContent(true);
			if (!TextUtils.isEmpty(savedAnswer)) {
				topic.setWriteContent(savedAnswer);
				refAnswerEdit.setText(savedAnswer);
			}
		}

		// The status is requested only when this topic has no cached result.
		mHelpResult = Constants.topicHelpResults.get(topic.getOid());
		if (mHelpResult == null) {
			getTopicStatus(0, null, topic.getOid());
		}
		setMenuItemVisibility();
		return view;
	}

	private void sendReply(String content) {
		// A dialog that is already showing is reused rather than replaced.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new HsDialog(getActivity(), R.style.pop_dialog, "", false,
					false);
			mDialog.show();
		}
		String uid = Utils.getUid(getActivity());
		final ReplyRecord replyRecord = new ReplyRecord();
		String topicId = topic.getOid();
		replyRecord.setCourseId(lessonDetailActivity.courseId);
		replyRecord.setLessonId(lessonDetailActivity.lessonId);
		replyRecord.setOrgId(lessonDetailActivity.orgId);
		replyRecord.setUid(uid);
		replyRecord.setNewContent(content);
		replyRecord.setTopicId(topicId);
		replyRecord.setTimeStamp(Utils.getTimestamp());
		SendWriteReply replyTask = new SendWriteReply(replyRecord);
		// From API 11 onward, execute() runs tasks one at a time. The thread pool lets this upload
		// run alongside other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			replyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			replyTask.execute();
		}
	}

	private class SendWriteReply extends
			AsyncTask<Void, Integer, HashMap<String, Object>> {

		private ReplyRecord replyRecord;

		public SendWriteReply(ReplyRecord content) {
			this.replyRecord = content;
		}

		@Override
		protected HashMap<String, Object> doInBackground(Void... params) {
			NetWorkService service = new NetWorkService();
			HashMap<String, Object> resultMap = null;
			// When the fragment is detached, nothing is sent and null is returned; onPostExecute
			// then only closes the dialog.
			if (getActivity() != null) {
				if (TextUtils.isEmpty(replyRecord.getUid())) {
					replyRecord.setUid(Utils.getUid(getActivity()));
				}
				ReplyRecorDBHelper recordDBHelper = new ReplyRecorDBHelper(
						getActivity());
				recordDBHelper.open();
				// The record is stored locally before sending only when it has no id yet.
				if (replyRecord.getId() == null) {
					recordDBHelper.insert(replyRecord);
				}
				String lang = MyApplication.getInstance().getLanguage();
				String productId = ConfigUtil.getString(getActivity(),
						"PRODUCT_ID");
				String version = Utils.getVersionName(getActivity());
				resultMap = service.sendNewWriteReply(replyRecord, productId,
						lang, version);
				if (resultMap != null && resultMap.get("Success") != null
						&& (Boolean) resultMap.get("Success")) {
					ReplyRecord replyR = (ReplyRecord) resultMap
							.get("replyRecord");

					// A returned balance must parse as a long; it then updates the user's gold
					// count.
					String Balance = (String) resultMap.get("Balance");
					if (StringUtil.isNotEmpty(Balance)) {
						UserInfoUtil.getInstance(getActivity()).setGoldNum(
								Long.valueOf(Balance));
					}
					// The server's record is merged locally only when it carries contents.
					if (replyR != null
							&& !TextUtils.isEmpty(replyR.getContents())) {
						recordDBHelper.merge(replyR);
					}

				}
			}

			return resultMap;
		}

		@Override
		protected void onPostExecute(HashMap<String, Object> result) {
			super.onPostExecute(result);
			clearDialog();
			if (!isAdded()) {
				return;
			}
			boolean success = false;
			if (result != null) {
				success = (Boolean) result.get("Success");
				// After a successful send, the cached status is set false, which makes the help
				// menu item visible on the current page. The parent then receives the server's
				// record.
				if (success) {
					mHelpResult.setStatus(false);
					setMenuItemVisibility();
					UIUtils.showToast(getActivity(),
							getString(R.string.buy_success), Toast.LENGTH_SHORT);
					ReplyRecord replyR = (ReplyRecord) result.get("replyRecord");

                    if (replyService != null) {
                        replyService.sendReplySuccess(replyR, position);
                    }

				} else {
					UIUtils.showToast(getActivity(),
							(String) result.get("Message"), Toast.LENGTH_SHORT);
				}
			} else {
				UIUtils.showToast(getActivity(),
						getString(R.string.error_network_unavailable),
						Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The parent fragment must implement ReplyService; setMenuItemVisibility also casts it to
		// PracticeFragment.
		this.replyService = (ReplyService) getParentFragment();
	}

	public void setTopicHelpStatus() {
		setMenuItemVisibility();
	}

	/**
	 * Reuses the in-memory PracticeRecord for this topic or creates a new one. It marks the record
	 * wrong = 1, merges it into the database, caches it in PRACTICE_RECORDS, and then posts
	 * handler code 1 to close the dialog.
	 */
	private void saveTopicStatus(final String content, final String topicId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (getActivity() != null) {
					String oid = topic.getOid();
					PracticeRecord record = Constants.PRACTICE_RECORDS.get(oid);
					if (record == null) {
						record = new PracticeRecord();
					}
					PracticeRecordDBHelper helper = new PracticeRecordDBHelper(
							getActivity());
					record.answer = content;
					record.oid = topicId;
					record.courseId = lessonDetailActivity.courseId;
					record.lessonId = lessonDetailActivity.lessonId;
					record.orgId = lessonDetailActivity.orgId;
					record.wrong = 1;
					record.uid = KtyczjTopicFragment.this.uid;
					helper.mergeSingleReplyWrite(record);
					Constants.PRACTICE_RECORDS.put(oid, record);
					mhandler.sendEmptyMessage(1);
				}

			}
		}).start();
	}

	@Override
	protected void showTopicStatuc(int flag, String content) {
		Message msg = new Message();
		msg.what = flag;
		msg.obj = content;
		mhandler.sendMessage(msg);

	}

	/**
	 * Shows the server's message and waits for a button, since touches outside are ignored.
	 * Confirming sends the text when remaining credit is above zero. Otherwise it starts
	 * BuyCompositionActivity from the parent fragment with request code 1 and a flag extra of 1.
	 */
	private void sendReplyPrompt(final String content,String title) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(title);
        dialog.setNegativeButton(R.string.btn_cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        dialog.setPositiveButton(R.string.btn_confirm,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mHelpResult.getRemain() > 0) {
                            sendReply(content);
                        } else {
                            getParentFragment().startActivityForResult(new Intent(getActivity(), BuyCompositionActivity.class)
                                    .putExtra("flag", 1),
                                    1);
                        }
                    }
                });
        dialog.show().setCanceledOnTouchOutside(false);
    }

	
	/**
	 * Acts only for the visible page. The help item is hidden when there is no status or the
	 * status is true, and shown when it is false.
	 */
	private void setMenuItemVisibility() {
		if (replyService != null
				&& position == ((PracticeFragment) getParentFragment())
						.getCurrentItem()) {
			if (mHelpResult == null || mHelpResult.isStatus()) {
				replyService.alterMenuVisibility(R.id.action_help, false);
			} else {
				replyService.alterMenuVisibility(R.id.action_help, true);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request that returns RESULT_OK resends the last submitted content behind a fresh
		// progress dialog.
		if (resultCode == Activity.RESULT_OK) {
			mDialog = new HsDialog(getActivity(), R.style.pop_dialog, "", false,
					false);
			mDialog.show();
			sendReply(content);
		}
	}

}
