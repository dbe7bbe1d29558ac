/*
 * Shows one short-passage writing topic as a page inside a parent PracticeFragment. It builds the
 * prompt (an image or subject text), an answer box and save/commit buttons. Save stores a local
 * draft on a background thread, and handler message 1 closes the progress dialog. Commit asks for
 * the topic status through the inherited getTopicStatus with flag 2; results come back through
 * showTopicStatuc into mhandler, which may show a confirmation and then run SendWriteReply to
 * store and upload the reply. mHelpResult is cached in Constants.topicHelpResults by topic oid and
 * decides whether the parent shows the help menu item, but only while this page is the current
 * one.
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
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.activity.membership.BuyCompositionActivity;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.db.PracticeRecordDBHelper;
import com.teldaza.hellohsk.db.ReplyRecorDBHelper;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.ReplyRecord;
import com.teldaza.hellohsk.pojo.XdwTopic;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.service.ReplyService;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.HashMap;

@SuppressLint("HandlerLeak") public class XdwTopicFragment extends CompositionBaseFragment {

    /**
     * Deserialized from the "TOPIC" argument; its writeContent and content flag hold the draft
     * across view recreation.
     */
    private XdwTopic topic;
    private EditText refAnswerEdit;

    /**
     * Trimmed text from the last commit click; handler case 3 and onActivityResult send this
     * value, not the edit box contents.
     */
    private String content;
    /**
     * Parent fragment cast in onAttach; it is null when there is no parent, so every use is
     * null-checked.
     */
    private ReplyService replyService;
    private LessonDetailActivity lessonDetailActivity;
    /**
     * Zero-based index of this topic in the parent pager, compared with getCurrentItem so that
     * only the visible page changes the menu or shows dialogs.
     */
    private int position;
    private String uid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lessonDetailActivity = (LessonDetailActivity)getActivity();
        uid = Utils.getUid(getActivity());

        Bundle args = getArguments();
        topic = (XdwTopic) args.getSerializable("TOPIC");
        int totalNum = args.getInt("TOPIC_TOTAL_NUM");
        position = args.getInt("TOPIC_CURRENT_POSITION");
        View view = inflater.inflate(R.layout.practice_xdw_topic, container, false);
        // 位置
        TextView curPosition = (TextView) view.findViewById(R.id.tv_current_position);
        // Converts to one-based, e.g. position 0 of 5 topics shows "1/5".
        String positionDesc = (position + 1) + "/" + totalNum;
        curPosition.setText(positionDesc);
        // 显示题型
        TextView tv_TopicType = (TextView) view.findViewById(R.id.tv_topic_type);
        tv_TopicType.setText(getString(R.string.topic_type_short_passage_writing));
        MyApplication app = (MyApplication)
                getActivity().getApplicationContext();
        String destination = app.getDestination();
        LinearLayout mainContainer = (LinearLayout) view.findViewById(R.id.main_container);
        TextView practiceTitle = (TextView) view.findViewById(R.id.practice_title);
        practiceTitle.setText(topic.getTitle());
        // An image takes priority over subject text, and only one is added; index 2 requires
        // main_container to already hold at least two children.
        if (!TextUtils.isEmpty(topic.getImage())) {
            ImageView pic = new ImageView(getActivity());
            pic.setScaleType(ScaleType.CENTER_CROP);
            // The URI is the application's destination prefix joined directly to the topic's
            // relative image path.
            pic.setImageURI(Uri.parse(destination + topic.getImage()));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    Utils.dp2px(280), Utils.dp2px(210));
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            pic.setLayoutParams(lp);
            mainContainer.addView(pic, 2);
        } else if (!TextUtils.isEmpty(topic.getSubject())) {
            TextView words = new TextView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            words.setTextColor(getResources().getColor(R.color.letter_color));
            // Subject parts separated by "|" are shown joined with fullwidth commas, e.g. "a|b"
            // becomes "a，b".
            words.setText(topic.getSubject().replaceAll("\\|", "\uff0c"));
            words.setGravity(Gravity.CENTER);
            mainContainer.addView(words, 2);
        }
        final String topicId = topic.getOid();
        refAnswerEdit = (EditText) view.findViewById(R.id.write_content);
        refAnswerEdit.setHint(R.string.topic_title_max);
        // Limits typed answers to 160 characters.
        refAnswerEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(160)});
        Button saveBtn = (Button) view.findViewById(R.id.write_save);
        saveBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save uses the untrimmed text; unlike commit, it skips trim().
                String content = refAnswerEdit.getText().toString();
                if (!TextUtils.isEmpty(content)) {
                    // Dismissed by mhandler case 1 once the background save finishes.
                    mDialog = new HsDialog(getActivity(), R.style.pop_dialog, "", false, false);
                    mDialog.show();
                    topic.setWriteContent(content);
                    saveTopicStatus(content, topicId);
                } else {
                    // An empty box still saves when a draft existed, overwriting the stored draft
                    // with an empty answer; the toast appears only when both are empty.
                    if (!TextUtils.isEmpty(topic.getWriteContent())) {
                        mDialog = new HsDialog(getActivity(), R.style.pop_dialog, "", false, false);
                        mDialog.show();
                        topic.setWriteContent(content);
                        saveTopicStatus(content, topicId);
                    } else {
                        UIUtils.showToast(getActivity(), getString(R.string.content_not_null), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
        Button commitBtn = (Button) view.findViewById(R.id.write_commit);
        commitBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Stored in the field so that a later purchase result or handler message can
                // resend the same text.
                content = refAnswerEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    // With no status or a true status, re-query with flag 2 and let handler case 2
                    // decide; otherwise tell the parent directly with a null record.
                    if (mHelpResult == null || mHelpResult.isStatus()) {
                        // 输入法消失
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
                        getTopicStatus(2, content, topic.getOid());
                    } else {
                        if (replyService != null)
                            replyService.sendReplySuccess(null, position);
                    }

                } else {
                    UIUtils.showToast(getActivity(), getString(R.string.content_not_null), Toast.LENGTH_SHORT);
                }
            }
        });
        // Local variable that shadows the content field.
        String content = topic.getWriteContent();
        // isContent marks that the stored draft was already loaded, so the database is read only
        // on the first view creation for this topic object.
        if (!topic.isContent()) {
            PracticeRecordDBHelper helper = new PracticeRecordDBHelper(getActivity());
            String savedAnswer = helper.getSingleReplyWrite(topic.getOid(), uid);
            topic.setContent(true);
            if (!TextUtils.isEmpty(savedAnswer)) {
                topic.setWriteContent(savedAnswer);
                refAnswerEdit.setText(savedAnswer);
            }
        } else {
            refAnswerEdit.setText(content);
        }
        // A cached status is reused; only a missing one triggers a query with flag 0, answered by
        // handler case 0.
        mHelpResult = Constants.topicHelpResults.get(topic.getOid());
        if (mHelpResult == null) {
            getTopicStatus(0, null, topic.getOid());
        }
        setMenuItemVisibility();
        return view;
    }

    /**
     * Reuses a progress dialog that is already showing; otherwise it opens a new one, which
     * onPostExecute dismisses.
     */
    @SuppressLint("NewApi") private void sendReply(String content){
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new HsDialog(getActivity(), R.style.pop_dialog, "", false, false);
            mDialog.show();
        }
        String uid = Utils.getUid(getActivity());
        ReplyRecord replyRecord = new ReplyRecord();
        String topicId = topic.getOid();
        // Course, lesson and org ids come from the hosting LessonDetailActivity, so this fragment
        // must live in that activity.
        replyRecord.setCourseId(lessonDetailActivity.courseId);
        replyRecord.setLessonId(lessonDetailActivity.lessonId);
        replyRecord.setOrgId(lessonDetailActivity.orgId);
        replyRecord.setUid(uid);
        replyRecord.setNewContent(content);
        replyRecord.setTopicId(topicId);
        replyRecord.setTimeStamp(Utils.getTimestamp());
        SendWriteReply replyTask = new SendWriteReply(replyRecord);
        // From Honeycomb on, plain execute() runs tasks one at a time, so the thread pool is
        // chosen to let this upload run in parallel with other tasks.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            replyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            replyTask.execute();
        }
    }

    /**
     * 提交回复
     */
    private class SendWriteReply extends AsyncTask<Void, Integer, HashMap<String, Object>> {
        /**
         * Reply built by sendReply; it is inserted locally before upload and may be filled with a
         * uid here.
         */
        private ReplyRecord replyRecord;

        public SendWriteReply(ReplyRecord content) {
            replyRecord = content;
        }

        /**
         * Returns null when the fragment is detached; onPostExecute treats that the same as a
         * network failure.
         */
        @Override protected HashMap<String, Object> doInBackground(Void... params) {
            NetWorkService service = new NetWorkService();
            HashMap<String, Object> resultMap = null;
            if (getActivity() != null) {
                if (TextUtils.isEmpty(replyRecord.getUid())) {
                    replyRecord.setUid(Utils.getUid((getActivity())));
                }
                ReplyRecorDBHelper recordDBHelper = new ReplyRecorDBHelper(getActivity());
                recordDBHelper.open();
                // Inserts only records without a local id, so a local row exists before the
                // network call, whatever its outcome.
                if (replyRecord.getId() == null) {
                    recordDBHelper.insert(replyRecord);
                }
                String lang = MyApplication.getInstance().getLanguage();
                String productId = ConfigUtil.getString(getActivity(), "PRODUCT_ID");
                String version = Utils.getVersionName(getActivity());
                resultMap = service.sendNewWriteReply(replyRecord, productId, lang,
                        version);
                // Treats "Success" as a Boolean; a map without that key would fail on unboxing.
                if (resultMap != null && (Boolean) resultMap.get("Success")) {
                    ReplyRecord replyR = (ReplyRecord) resultMap.get("replyRecord");
                    String Balance = (String) resultMap.get("Balance");
                    // The server's "Balance" string replaces the stored gold count; it must be
                    // numeric for Long.valueOf.
                    if (StringUtil.isNotEmpty(Balance)) {
                        UserInfoUtil.getInstance(getActivity()).setGoldNum(Long.valueOf(Balance));
                    }
                    // Only a returned record with contents is merged into the local reply table.
                    if (replyR != null && !TextUtils.isEmpty(replyR.getContents())) {
                        recordDBHelper.merge(replyR);
                    }
                }
            }
            return resultMap;
        }

        @Override protected void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            // The dialog is dismissed before the isAdded check, so it closes even if the fragment
            // has left.
            if (mDialog != null)
                mDialog.dismiss();
            if (!isAdded()) {
                return;
            }
            if (result != null) {
                boolean success = (Boolean) result.get("Success");
                if (success) {
                    // A false status makes the help item visible, and later commits skip the
                    // status check and notify the parent directly.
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
                        getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the parent fragment does not implement ReplyService.
        replyService = (ReplyService) getParentFragment();
    }

    /**
     * Lets callers refresh the help menu item, e.g. after this page becomes the current one.
     */
    public void setTopicHelpStatus() {
        setMenuItemVisibility();
    }

    private void saveTopicStatus(final String content, final String topicId) {
        // The database write runs off the UI thread, and the result returns through mhandler
        // message 1.
        new Thread(new Runnable() {
            @Override public void run() {
                if (getActivity() != null) {
                    String oid = topic.getOid();
                    // Reuses the cached record for this topic so its other fields are kept, and
                    // creates one only on the first save.
                    PracticeRecord record = Constants.PRACTICE_RECORDS.get(oid);
                    if (record == null) {
                        record = new PracticeRecord();
                    }
                    PracticeRecordDBHelper helper = new PracticeRecordDBHelper(getActivity());
                    record.answer = content;
                    record.oid = topicId;
                    record.courseId = lessonDetailActivity.courseId;
                    record.lessonId = lessonDetailActivity.lessonId;
                    record.orgId = lessonDetailActivity.orgId;
                    // A saved writing draft is always recorded with wrong set to 1.
                    record.wrong = 1;
                    record.uid = uid;
                    helper.mergeSingleReplyWrite(record);
                    // Updates the in-memory cache after the database merge so later saves see the
                    // same record.
                    Constants.PRACTICE_RECORDS.put(oid, record);
                    mhandler.sendEmptyMessage(1);
                }
            }
        }).start();
    }

    /**
     * Forwards the status flag and text to mhandler, so the UI work runs on the handler's thread
     * instead of the caller's.
     */
    @Override protected void showTopicStatuc(int flag, String content) {
        Message msg = new Message();
        msg.what = flag;
        msg.obj = content;
        mhandler.sendMessage(msg);
    }

    private Handler mhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Status from the initial query: cache it and refresh the menu without further
                // action.
                case 0:
                    if (mHelpResult != null) {
                        Constants.topicHelpResults.put(topic.getOid(), mHelpResult);
                        setMenuItemVisibility();
                    }
                    break;
                case 1:
                    if (mDialog != null) {
                        mDialog.dismiss();
                        UIUtils.showToast(getActivity(), getString(R.string.save_success), Toast.LENGTH_SHORT);
                    }
                    break;
                // Status after a commit: cache it, then act only if this page is current, either
                // asking for confirmation or notifying the parent with a null record.
                case 2:
                    clearDialog();
                    if (mHelpResult != null) {
                        // The answer text travels in msg.obj, passed in through showTopicStatuc.
                        String content = (String) msg.obj;
                        Constants.topicHelpResults.put(topic.getOid(), mHelpResult);
                        setMenuItemVisibility();
                        // Requires the parent to be a PracticeFragment, otherwise the cast throws.
                        if (position == ((PracticeFragment)getParentFragment()).getCurrentItem()){
                            if (mHelpResult.isStatus()) {
                                sendReplyPrompt(content, mHelpResult.getMessage());
                            } else {
                                if (replyService != null) {
                                    replyService.sendReplySuccess(null, position);
                                }
                            }
                        }
                    } else {
                        UIUtils.showToast(getActivity(),
                                getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
                    }
                    break;
                case 3:
                    // Uses the content field from the last commit, not msg.obj.
                    sendReply(content);
                    break;
            }
        }
    };

    /**
     * The confirm button sends the reply while remain is above zero; otherwise it opens
     * BuyCompositionActivity with flag 1 and request code 1 through the parent fragment.
     */
    private void sendReplyPrompt(final String content, String title){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(title);
        dialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                if (mHelpResult.getRemain() > 0) {
                    sendReply(content);
                }else {
                    getParentFragment().startActivityForResult(new Intent(getActivity(), BuyCompositionActivity.class).putExtra("flag", 1), 1);
                }
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Touching outside the dialog does not close it, so only the two buttons dismiss it.
        dialog.show().setCanceledOnTouchOutside(false);
    }

    /**
     * The help item is hidden when there is no status or the status is true, and shown when it is
     * false; pages that are not current leave the menu alone.
     */
    private void setMenuItemVisibility() {
        if (replyService != null && position == ((PracticeFragment)getParentFragment()).getCurrentItem()) {
            if (mHelpResult == null || mHelpResult.isStatus()){
                replyService.alterMenuVisibility(R.id.action_help, false);
            }else {
                replyService.alterMenuVisibility(R.id.action_help, true);
            }
        }
    }

    /**
     * Any request code with RESULT_OK resends the last committed content, e.g. after a completed
     * purchase.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            sendReply(content);
        }
    }
}
