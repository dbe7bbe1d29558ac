/*
 * Shows one summary-writing topic inside a pager of practice topics and lets the learner save a
 * draft locally or commit it to the server as a reply, which can require a purchase. A draft is
 * stored as title + "(@)" + body in the practice-record database and the in-memory PracticeRecord
 * cache, and is split back into the two fields when the view is built. Commit first asks the base
 * class for the topic's help status; showTopicStatuc routes the answer into mhandler, which
 * prompts to spend a remaining use, opens the purchase screen, or reports straight to the parent.
 * The parent fragment, cast to ReplyService and PracticeFragment, receives results and owns the
 * help menu item of whichever page is current.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.ReplyRecord;
import com.teldaza.hellohsk.pojo.SxtTopic;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.service.ReplyService;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;

import java.util.HashMap;

public class SxtTopicFragment extends CompositionBaseFragment {
    /**
     * Combined title and body of the last commit attempt, kept so onActivityResult and handler
     * case 3 can resend it.
     */
    private String content;
    private EditText refAnswerEdit;
    private EditText refAnswerTitleEdit;
    private SxtTopic topic;
    private LessonDetailActivity lessonDetailActivity;
    /**
     * True while the topic text is hidden.
     */
    private boolean isOpen = false;
    private String uid;
    /**
     * Zero-based index of this page; compared with the parent's current item so only the visible
     * page changes the shared menu.
     */
    private int position;
    /**
     * Set in onAttach from the parent fragment; null-checked before each use.
     */
    private ReplyService replyService;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        lessonDetailActivity = (LessonDetailActivity) getActivity();
        Bundle args = getArguments();
        topic = (SxtTopic) args.getSerializable("TOPIC");
        int totalNum = args.getInt("TOPIC_TOTAL_NUM");
        position = args.getInt("TOPIC_CURRENT_POSITION");
        uid = UserInfoUtil.getInstance(getActivity()).getUid();

        View view = inflater.inflate(R.layout.practice_sxt_topic, container, false);
        TextView topicType = (TextView) view.findViewById(R.id.tv_topic_type);
        topicType.setText(R.string.topic_type_summary);
        TextView curPosition = (TextView) view.findViewById(R.id.tv_current_position);
        // Position is zero-based, so the third of ten topics shows as "3/10".
        String positionDesc = (position + 1) + "/" + totalNum;
        curPosition.setText(positionDesc);
        TextView practiceTitle = (TextView) view.findViewById(R.id.practice_title);
        practiceTitle.setText(R.string.summary_solving_rules);
        final TextView practiceContent = (TextView) view.findViewById(R.id.practice_content);
        practiceContent.setText(topic.getSubject());
        practiceContent.setVisibility(View.VISIBLE);

        ImageView iv = (ImageView) view.findViewById(R.id.content_open);
        //内容是否打开
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap hides the topic text and the next one shows it again.
                if (isOpen) {
                    isOpen = false;
                    practiceContent.setVisibility(View.VISIBLE);
                } else {
                    isOpen = true;
                    practiceContent.setVisibility(View.GONE);
                }
            }
        });
        final String topicId = topic.getOid();
        refAnswerEdit = (EditText) view.findViewById(R.id.write_content);
        refAnswerEdit.setHint(R.string.topic_content_max);
        // Only the body is capped at 800 characters; the title has no filter here.
        refAnswerEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(800) });
        refAnswerTitleEdit = (EditText) view.findViewById(R.id.write_title);
        refAnswerTitleEdit.setVisibility(View.VISIBLE);
        mDialog = new HsDialog(getActivity(), R.style.pop_dialog, getString(R.string.submission), false, false);

        Button saveBtn = (Button) view.findViewById(R.id.write_save);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = refAnswerEdit.getText().toString().trim();
                String title = refAnswerTitleEdit.getText().toString().trim();
                //标题作文都不为空
                if(!TextUtils.isEmpty(content)&&!TextUtils.isEmpty(title)){
                    mDialog.show();
                    // Draft format, e.g. title "Spring" and body "Warm days" become "Spring(@)Warm
                    // days", which the split further down turns back into the two fields.
                    content=title+"(@)"+content;
                    topic.setWriteContent(content);
                    saveTopicStatus(content, topicId);
                    //如果作文和标题都为空,并且已存入数据库
                }else if(!TextUtils.isEmpty(topic.getWriteContent())&&TextUtils.isEmpty(content)&&TextUtils.isEmpty(title)){
                    mDialog.show();
                    topic.setWriteContent(content);
                    saveTopicStatus(content, topicId);
                    //如果作文为空则提示内容不能为空
                }else if(TextUtils.isEmpty(content)){
                    UIUtils.showToast(getActivity(), getString(R.string.content_not_null), Toast.LENGTH_SHORT);
                    //如果标题为空则提示标题不能为空
                }else{
                    UIUtils.showToast(getActivity(), getString(R.string.title_not_null), Toast.LENGTH_SHORT);
                }

            }
        });
        Button commitBtn = (Button) view.findViewById(R.id.write_commit);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike save, commit does not trim, so a field holding only spaces passes the
                // empty checks.
                content = refAnswerEdit.getText().toString();
                String title=refAnswerTitleEdit.getText().toString();
                
                if(!TextUtils.isEmpty(content)&&!TextUtils.isEmpty(title)){
                    // A known status that is false, the same state that shows the help menu item,
                    // skips the status query and reports to the parent with no reply record.
                    if ((mHelpResult != null && !mHelpResult.isStatus())) {
                        if (replyService != null) {
                            replyService.sendReplySuccess(null, position);
                        }
                    } else {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        // This assigns the field, not a local, so the combined text is what
                        // onActivityResult and case 3 later resend; commit joins with a newline,
                        // unlike the "(@)" draft format.
                        content=title+"\n"+content;
                        getTopicStatus(2, content, topic.getOid());
                    }
                }else if(TextUtils.isEmpty(content)){
                    UIUtils.showToast(getActivity(), getString(R.string.content_not_null), Toast.LENGTH_SHORT);
                    //如果标题为空则提示标题不能为空
                }else{
                    UIUtils.showToast(getActivity(), getString(R.string.title_not_null), Toast.LENGTH_SHORT);
                }
            }
        });

        String content = topic.getWriteContent();
        // 内存中是否有此数据，第一次加载读取数据库，后面都是内存
        if (topic.isContent()) {
            if (!TextUtils.isEmpty(content)) {
                // "Spring(@)Warm days" splits into ["Spring", "Warm days"]; an empty draft gives
                // one part, so the fields stay blank.
                String[] splits = content.split("\\(@\\)");
                if(splits.length>1){
                    refAnswerEdit.setText(splits[1]);
                    refAnswerTitleEdit.setText(splits[0]);
                }
                
            }
        } else {
            PracticeRecordDBHelper helper = new PracticeRecordDBHelper(getActivity());
            String savedAnswer = helper.getSingleReplyWrite(topic.getOid(), uid);
            // Set before the result is checked, so a topic with no stored draft is not looked up
            // again.
            topic.setContent(true);
            if (!TextUtils.isEmpty(savedAnswer)) {
                topic.setWriteContent(savedAnswer);
                String[] savedParts = savedAnswer.split("\\(@\\)");
                if(savedParts.length>1){
                    refAnswerEdit.setText(savedParts[1]);
                    refAnswerTitleEdit.setText(savedParts[0]);
                }
                
            }
        }
        // Statuses are cached per topic id in Constants.topicHelpResults, so the status query runs
        // only when none is cached yet.
        mHelpResult = Constants.topicHelpResults.get(topic.getOid());
        // 没有查询过topic状态
        if (mHelpResult == null) {
            getTopicStatus(0, null, topic.getOid());
        }
        setMenuItemVisibility();
        return view;
    }

    @SuppressLint("NewApi")
    private void sendReply(String content) {
        // Reuses a dialog that is already showing, so save, commit and purchase paths never stack
        // two dialogs.
        if (mDialog == null || !mDialog.isShowing()) {
            mDialog = new HsDialog(getActivity(), R.style.pop_dialog, "", false, false);
            mDialog.show();
        }
        String uid = UserInfoUtil.getInstance(getActivity()).getUid();
        ReplyRecord replyRecord = new ReplyRecord();
        String topicId = topic.getOid();
        replyRecord.setCourseId(lessonDetailActivity.courseId);
        replyRecord.setLessonId(lessonDetailActivity.lessonId);
        replyRecord.setOrgId(lessonDetailActivity.orgId);
        replyRecord.setUid(uid);
        replyRecord.setNewContent(content);
        replyRecord.setTopicId(topicId);
        replyRecord.setTimeStamp(Utils.getTimestamp());
        SendWriteReply replyTask = new SendWriteReply(replyRecord);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the serial default queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            replyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            replyTask.execute();
        }
    }

    /**
     * Stores the reply locally, sends it, and on success updates the gold balance and stored
     * reply; the result map's "Success", "Message", "Balance" and "replyRecord" entries drive both
     * steps.
     */
    private class SendWriteReply extends AsyncTask<Void, Integer, HashMap<String, Object>> {
        private ReplyRecord replyRecord;

        public SendWriteReply(ReplyRecord content) {
            replyRecord = content;
        }

        @Override
        protected HashMap<String, Object> doInBackground(Void... params) {
            NetWorkService service = new NetWorkService();
            HashMap<String, Object> resultMap = null;
            // If the fragment is detached nothing is sent and null is returned, which
            // onPostExecute treats as a network error.
            if (getActivity() != null) {
                if (TextUtils.isEmpty(replyRecord.getUid())) {
                    replyRecord.setUid(Utils.getUid(getActivity()));
                }
                ReplyRecorDBHelper recordDBHelper = new ReplyRecorDBHelper(getActivity());
                recordDBHelper.open();
                // A record without an id is inserted before sending, so it is kept locally even if
                // the request fails.
                if (replyRecord.getId() == null) {
                    recordDBHelper.insert(replyRecord);
                }
                String lang = MyApplication.getInstance().getLanguage();
                String productId = ConfigUtil.getString(getActivity(), "PRODUCT_ID");
                String version = Utils.getVersionName(getActivity());
                resultMap = service.sendNewWriteReply(replyRecord, productId, lang, version);
                String Success = resultMap != null ? String.valueOf(resultMap.get("Success")) : null;
                // Boolean.valueOf is true only for the text "true" in any case, so a null map or a
                // missing "Success" entry never enters this block.
                if ((resultMap == null || !TextUtils.isEmpty(Success)) && Boolean.valueOf(Success)) {
                    ReplyRecord replyR = (ReplyRecord) resultMap.get("replyRecord");
                    String Balance = (String) resultMap.get("Balance");
                    if (StringUtil.isNotEmpty(Balance)) {
                        // The balance returned by the server replaces the stored gold count.
                        UserInfoUtil.getInstance(getActivity()).setGoldNum(Long.valueOf(Balance));
                    }
                    if (replyR != null && !TextUtils.isEmpty(replyR.getContents())) {
                        recordDBHelper.merge(replyR);
                    }
                }
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> result) {
            super.onPostExecute(result);
            // The dialog is cleared before the isAdded check so it is dismissed even when the
            // fragment has gone.
            clearDialog();
            if (!isAdded()) {
                return;
            }
            if (result != null) {
                String Success = String.valueOf(result.get("Success"));
                boolean success = TextUtils.isEmpty(Success) ? false : Boolean.valueOf(Success);
                if (success) {
                    // Status false is the state that shows the help item and makes the next commit
                    // skip straight to sendReplySuccess.
                    mHelpResult.setStatus(false);
                    setMenuItemVisibility();
                    UIUtils.showToast(getActivity(), getString(R.string.buy_success), Toast.LENGTH_SHORT);
                    ReplyRecord replyR = (ReplyRecord) result.get("replyRecord");

                    if (replyService != null) {
                        replyService.sendReplySuccess(replyR, position);
                    }

                } else {
                    UIUtils.showToast(getActivity(), (String) result.get("Message"), Toast.LENGTH_SHORT);
                }
            } else {
                UIUtils.showToast(getActivity(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment must implement ReplyService, or this cast throws when the fragment
        // attaches.
        replyService = (ReplyService) getParentFragment();
    }

    @SuppressLint("HandlerLeak")
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Cases 0 and 2 match the flags this fragment passes to getTopicStatus: 0 when the
            // view loads, 2 on commit.
            switch (msg.what) {
                case 0:
                    // 0: get help state
                    if (mHelpResult != null) {
                        // Publishing the status lets other pages and later view builds skip the
                        // query.
                        Constants.topicHelpResults.put(topic.getOid(), mHelpResult);
                        setMenuItemVisibility();
                    }
                    break;
                case 1:
                    // 1:保存成功
                    if (mDialog != null) {
                        mDialog.dismiss();
                        UIUtils.showToast(getActivity(), getString(R.string.save_success), Toast.LENGTH_SHORT);
                    }
                    break;
                case 2:
                    clearDialog();
                    if (mHelpResult != null) {
                        String content = (String) msg.obj;
                        Constants.topicHelpResults.put(topic.getOid(), mHelpResult);
                        setMenuItemVisibility();
                        // Only the page the user is looking at prompts or reports, so a status
                        // answer arriving for an off-screen page only updates the cache.
                        if (position == ((PracticeFragment) getParentFragment()).getCurrentItem()) {
                            if (mHelpResult.isStatus()) {
                                sendReplyPrompt(content, mHelpResult.getMessage());
                            } else {
                                if (replyService != null) {
                                    replyService.sendReplySuccess(null, position);
                                }
                            }
                        }
                    } else {
                        UIUtils.showToast(getActivity(), getString(R.string.error_network_unavailable), Toast.LENGTH_SHORT);
                    }
                    break;
                case 3:
                    // Resends the last committed text held in the content field.
                    sendReply(content);
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Lets the parent reapply this page's help item visibility, for example after the current page
     * changes.
     */
    public void setTopicHelpStatus() {
        setMenuItemVisibility();
    }

    private void saveTopicStatus(final String content, final String topicId) {
        // Runs off the calling thread so the database write does not block it; the result returns
        // through mhandler case 1.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    String oid = topic.getOid();
                    // Reuses the cached record for this topic so fields not set below keep their
                    // values.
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
                    record.wrong = 1;
                    record.uid = uid;
                    helper.mergeSingleReplyWrite(record);
                    Constants.PRACTICE_RECORDS.put(oid, record);
                    // Posting to the handler keeps the dialog dismissal and toast off this worker
                    // thread.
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

    private void sendReplyPrompt(final String content, String title) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(title);
        dialog.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With remaining uses left the reply is sent now; otherwise the purchase screen
                // opens and onActivityResult sends it after a successful purchase.
                if (mHelpResult.getRemain() > 0) {
                    sendReply(content);
                } else {
                    // Started through the parent fragment with request code 1.
                    getParentFragment().startActivityForResult(
                            new Intent(getActivity(), BuyCompositionActivity.class).putExtra("flag", 1), 1);
                }
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Touching outside cannot dismiss the prompt; only the two buttons close it.
        dialog.show().setCanceledOnTouchOutside(false);
    }

    private void setMenuItemVisibility() {
        // Help item shown only when a status is known and false; unknown or true hides it.
        if (replyService != null && position == ((PracticeFragment) getParentFragment()).getCurrentItem()) {
            if ((mHelpResult != null && !mHelpResult.isStatus())) {
                replyService.alterMenuVisibility(R.id.action_help, true);
            } else {
                replyService.alterMenuVisibility(R.id.action_help, false);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any successful result resends the saved combined text without checking the request code.
        if (resultCode == Activity.RESULT_OK) {
            mDialog = new HsDialog(getActivity(), R.style.pop_dialog, "", false, false);
            mDialog.show();
            sendReply(content);
        }
    }
}
