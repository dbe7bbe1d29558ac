/*
 * Base fragment for writing-practice pages: it saves a draft answer locally, reloads it, and
 * submits it as a reply once the user's VIP status is confirmed. onCreateView reads the topic and
 * its position from the arguments and keeps the hosting LessonDetailActivity, whose course, lesson
 * and org ids are copied into every saved or sent record. sendArticle sends at once when the
 * cached VIP status is set; otherwise it shows a dialog and runs ConfirmSendPermissionTask, whose
 * result comes back through confirmPermissionResult. Worker threads report to the main thread
 * through mHandler message codes 1 (draft saved) and 4 (draft loaded), and SendWriteReply reports
 * a sent reply to the parent through ReplyService.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.LessonDetailActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.activity.membership.BuyCombosActivity;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.db.PaymentDBHelper;
import com.teldaza.hellohsk.db.PracticeRecordDBHelper;
import com.teldaza.hellohsk.db.ReplyRecorDBHelper;
import com.teldaza.hellohsk.pojo.PayMent;
import com.teldaza.hellohsk.pojo.PaymentResult;
import com.teldaza.hellohsk.pojo.PaymentResultBean;
import com.teldaza.hellohsk.pojo.PracticeRecord;
import com.teldaza.hellohsk.pojo.ReplyRecord;
import com.teldaza.hellohsk.pojo.Topic;
import com.teldaza.hellohsk.pojo.UserInfo;
import com.teldaza.hellohsk.pojo.UserInfoBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.service.ReplyService;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.Constants;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.SharedPreferenceUtils;
import com.teldaza.hellohsk.utils.StringUtil;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.squareup.okhttp.Call;

import java.util.HashMap;
import java.util.List;

@SuppressLint({"NewApi", "HandlerLeak"})
@Deprecated
public abstract class SendArticleFragment extends Fragment {

    // Index of the topic, read from TOPIC_CURRENT_POSITION and handed back unchanged to
    // ReplyService.sendReplySuccess.
    protected int position;
    protected Topic paramTopic;
    // Answer text that sendArticle checks and sendReply submits; subclasses set it before calling
    // sendArticle, and an empty value only produces a toast.
    protected String content;
    protected String uid;
    protected LessonDetailActivity lessonDetailActivity;
    protected PracticeFragment parentFragment;
    // Shared progress dialog: sendReply reuses it if it is still showing, and the handler,
    // clearDialog and SendWriteReply dismiss it.
    protected HsDialog mDialog;
    // Kept so that onDestroy and the dialog's cancel listener can stop a running permission check.
    protected ConfirmSendPermissionTask cspTask;
    // Parent fragment cast in onAttach; every use is null-checked, so a fragment without a parent
    // simply skips the callbacks.
    protected ReplyService replyService;
    // The no-argument Handler binds to the looper of the thread that builds the fragment, so
    // handleMessage runs there and can touch views for the worker threads below.
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Posted by saveArticle; the toast only appears when mDialog exists, so a save
                // with no dialog finishes silently.
                case 1:
                    if (mDialog != null) {
                        mDialog.dismiss();
                        UIUtils.showToast(getActivity(),getString(R.string.save_success),Toast.LENGTH_SHORT);
                    }
                    break;
                // Posted by getLocalArticle with the stored answer text in msg.obj.
                case 4:
                    showLocalArticle(msg.obj.toString());
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a LessonDetailActivity, or this cast throws.
        lessonDetailActivity = (LessonDetailActivity) getActivity();
        uid = UserInfoUtil.getInstance(getActivity()).getUid();
        Bundle args = getArguments();
        // Arguments are required; getInt returns 0 when the position key is absent.
        position = args.getInt("TOPIC_CURRENT_POSITION");
        paramTopic = (Topic) args.getSerializable("TOPIC");
        // The parent must be a PracticeFragment or absent, or this cast throws.
        parentFragment = (PracticeFragment) getParentFragment();
        // The base Fragment returns null here, so subclasses are expected to build the view and
        // call this for the field setup.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    // Runs on a new thread: it reuses the cached record for the topic or starts a blank one, fills
    // it, writes it through the helper, refreshes the cache and posts code 1.
    protected void saveArticle(final String content, final String topicId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A detached fragment has no context for the database, so nothing is saved.
                if(getActivity() == null)
                    return;

                PracticeRecord record = Constants.PRACTICE_RECORDS.get(topicId);
                if(record == null)
                    record = new PracticeRecord();
                PracticeRecordDBHelper helper = new PracticeRecordDBHelper(getActivity());
                record.answer = content;
                record.oid = topicId;
                record.courseId = lessonDetailActivity.courseId;
                record.lessonId = lessonDetailActivity.lessonId;
                record.orgId = lessonDetailActivity.orgId;
                record.wrong = 1;
                record.uid = uid;
                helper.mergeSingleReplyWrite(record);
                // Caching by topic id lets the next save of the same topic update this record
                // instead of creating another.
                Constants.PRACTICE_RECORDS.put(record.oid,record);
                mHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    protected void sendArticle() {
        // A non-VIP user's content is sent only after the server confirms VIP status.
        if(!StringUtil.isEmpty(content)) {
            if(UserInfoUtil.getInstance(getActivity()).getVipStatusResult()) {
                sendReply();
            } else {
                mDialog = new HsDialog(getActivity(),R.style.pop_dialog,"",true, false);
                // Cancelling the dialog also stops the background check, so no send follows.
                mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelCheckPermissionTask();
                    }
                });
                mDialog.show();
                cspTask = new ConfirmSendPermissionTask();
                // From Honeycomb on, execute() runs tasks one at a time; the thread pool lets this
                // check run beside other tasks.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    cspTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                else
                    cspTask.execute();
            }
        } else {
            UIUtils.showToast(getActivity(), getString(R.string.content_not_null), Toast.LENGTH_SHORT);
        }
    }

    // Only a task in the RUNNING state is cancelled; a pending or finished one is left alone.
    protected void cancelCheckPermissionTask() {
        if(cspTask != null) {
            if(cspTask.getStatus() == AsyncTask.Status.RUNNING) {
                cspTask.cancel(true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling makes AsyncTask call onCancelled instead of onPostExecute, so no send starts
        // after destruction.
        cancelCheckPermissionTask();
    }

    // Offers the membership purchase screen, opened with flag 1 and SELECTED_INDEX 1; cancel just
    // closes the dialog.
    private void buyVipDialog(){
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.buy_combos_with_artificially);
        dialog.setPositiveButton(R.string.buy_combos_plan, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent  newIntent = new Intent(getActivity().getBaseContext(), BuyCombosActivity.class);
                newIntent.putExtra("flag", 1);
                newIntent.putExtra("SELECTED_INDEX", 1);
                startActivity(newIntent);
            }
        });
        dialog.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    // Confirms VIP status in two steps: a fresh profile fetch, then, only if that fails to grant
    // VIP, a replay of locally stored payment orders against the server.
    private class ConfirmSendPermissionTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Holds the latest request so onCancelled can abort it; it is overwritten for each payment
         * replayed.
         */
        private Call call;
        private boolean hasPermission = false;
        @Override
        protected Boolean doInBackground(Void... arg0) {
            String lang = MyApplication.getInstance().getLanguage();
            String uid = UserInfoUtil.getInstance(getActivity()).getUid();
            String productId = MyApplication.getInstance().getProductId();
            NetWorkService mService = new NetWorkService();
            call = mService.getCallToPersonMsg(uid, productId, lang, getString(R.string.product_code));
            UserInfoBean userInfoBean = HttpUtils.getResult(UserInfoBean.class,call);
            if (userInfoBean != null) {
                if (userInfoBean.isSuccess()) {
                    if (userInfoBean.getUser() != null) {
                        UserInfo userInfo = userInfoBean.getUser();
                        UserInfoUtil userInfoUtil = UserInfoUtil.getInstance(getActivity());
                        // The fetch time is stored under getPersonTime before the new profile
                        // replaces the cached user info.
                        SharedPreferenceUtils.getInstance(getActivity().getBaseContext()).setSharedLongKey("getPersonTime", System.currentTimeMillis());
                        userInfoUtil.setUserInfo(userInfo);
                        if(userInfoUtil.getVipStatusResult())
                            hasPermission = true;
                    }
                }
            }
            // Each stored order for the current user is posted in turn; an order does not end the
            // loop even after VIP is granted.
            if(!hasPermission){
                PaymentDBHelper mHelper = new PaymentDBHelper(
                        getActivity().getBaseContext());
                List<PayMent> orderList = mHelper
                        .getPaymentMsg(Utils.getUid(MyApplication
                                .getInstance()));

                if (orderList != null && orderList.size() > 0) {
                    String email = MyApplication.getInstance().getEmail();
                    NetWorkService mService1 = new NetWorkService();
                    for (PayMent payMent : orderList) {
                        payMent.setProductCode(getString(R.string.product_code));
                        payMent.setUserID(uid);
                        call = mService1.getCallTopaymentResult(payMent,email,productId,MyApplication.getInstance().getLanguage());
                        PaymentResultBean paymentResultBean = HttpUtils.getResult(PaymentResultBean.class,call);
                        if(paymentResultBean != null){
                            if (paymentResultBean.isSuccess()) {
                                PaymentResult paymentResult = paymentResultBean.getResult();
                                // The role test ignores case and matches "vip" anywhere in the
                                // role; an empty end time is stored as 0.
                                if(paymentResult.getRole() != null && paymentResult.getRole().toLowerCase().contains("vip")){
                                    UserInfoUtil.getInstance(getActivity().getBaseContext())
                                            .setVip(
                                                    paymentResult.getRole(),
                                                    TextUtils.isEmpty(paymentResult
                                                            .getEndTime()) ? 0l
                                                            : Long.valueOf(paymentResult.getEndTime()).longValue(),
                                                    paymentResult.getBalance());
                                    if(UserInfoUtil.getInstance(getActivity().getBaseContext()).getVipStatusResult())
                                        hasPermission = true;
                                }
                                // The order is deleted after any successful response, whether or
                                // not it granted VIP, so it is not replayed again.
                                mHelper.deletePaymentMsgByOrderId(payMent
                                        .getOrderID(),payMent
                                        .getUserID(), "1");

                                // Every successful payment response is reported to Adjust as a
                                // purchase event.
                                AdjustEvent event = new AdjustEvent(ConfigUtil.getString(getActivity(), "TD_EVENT_PURCHASESUCC"));
                                Adjust.trackEvent(event);
                            }
                        }
                    }
                }
            }
            // A cancelled task reports false even if permission was found.
            return isCancelled() ? false : hasPermission;
        }
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Runs on the main thread once the background work finishes without being cancelled.
            confirmPermissionResult(result);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            if(call != null)
                call.cancel();
        }
    }

    // Closes the progress dialog; on success sendArticle runs again and rechecks the cached status
    // the task just refreshed, and on failure nothing else happens.
    protected void confirmPermissionResult(boolean result) {
        clearDialog();
        if(result) {
            sendArticle();
        }
    }

    @SuppressLint("NewApi")
    protected void sendReply(){
        // A new dialog is made only when none is visible, so a dialog already on screen stays up
        // during the send.
        if(mDialog == null || !mDialog.isShowing()) {
            mDialog = new HsDialog(getActivity(), R.style.pop_dialog, "",false, false);
            mDialog.show();
        }
        String uid = Utils.getUid(getActivity());
        ReplyRecord replyRecord = new ReplyRecord();
        replyRecord.setCourseId(lessonDetailActivity.courseId);
        replyRecord.setLessonId(lessonDetailActivity.lessonId);
        replyRecord.setOrgId(lessonDetailActivity.orgId);
        replyRecord.setUid(uid);
        replyRecord.setNewContent(content);
        replyRecord.setTopicId(paramTopic.getOid());
        // The record carries the topic's oid and a timestamp, and is sent together with the user
        // id taken from Utils.
        replyRecord.setTimeStamp(Utils.getTimestamp());

        // The pool executor is used for the same reason as in sendArticle.
        SendWriteReply replyTask = new SendWriteReply(replyRecord);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            replyTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            replyTask.execute();
    }

    // Stores the reply locally, posts it to the server, merges the server's copy back, and reports
    // the outcome on the main thread.
    protected class SendWriteReply extends
            AsyncTask<Void, Integer, HashMap<String, Object>> {
        private ReplyRecord replyRecord;

        public SendWriteReply(ReplyRecord replyRecord){
            this.replyRecord = replyRecord;
        }

        @Override
        protected HashMap<String, Object> doInBackground(Void... params) {
            NetWorkService service = new NetWorkService();
            HashMap<String, Object> resultMap = null;
            // A null result makes onPostExecute dismiss the dialog and then return early, because
            // the fragment is no longer added.
            if(getActivity() == null)
                return resultMap;

            // A record built without a user id gets the current one before it is stored.
            if(TextUtils.isEmpty(replyRecord.getUid())){
                replyRecord.setUid(Utils.getUid(getActivity()));
            }
            ReplyRecorDBHelper recordDBHelper = new ReplyRecorDBHelper(
                    getActivity());
            // 开启数据库
            recordDBHelper.open();

            // 判断ReplyRecord的id是否存在,如果不存在就插入数据库
            if (replyRecord.getId() == null) {
                // Only a record with no id is inserted, so resending a stored record does not
                // duplicate it.
                recordDBHelper.insert(replyRecord);
            }
            String lang = MyApplication.getInstance().getLanguage();
            String productId = ConfigUtil.getString(getActivity(),"PRODUCT_ID"); // 获取productId
            // 获取应用版本号
            String version = Utils.getVersionName(getActivity());

            resultMap = service.sendNewWriteReply(replyRecord, productId, lang,
                    version);

            // The server's reply replaces the local copy only when the call reports Success and
            // the returned reply has contents.
            if (resultMap != null && (Boolean) resultMap.get("Success") == true) {
                ReplyRecord replyR = (ReplyRecord) resultMap.get("replyRecord");
                if (replyR != null && !TextUtils.isEmpty(replyR.getContents())) {
                    // 保存答案
                    recordDBHelper.merge(replyR);
                }
            }
            return resultMap;
        }

        @Override
        protected void onPostExecute(HashMap<String, Object> resultMap) {
            super.onPostExecute(resultMap);
            // 进度条停止旋转
            if (mDialog != null) {
                mDialog.dismiss();
            }
            // The dialog is dismissed before this check, so it closes even if the fragment was
            // detached meanwhile.
            if (!isAdded()) {
                return;
            }

            if (resultMap != null) {
                boolean issuccess = (Boolean) resultMap.get("Success");
                if (issuccess) {
                    UIUtils.showToast(getActivity(),
                            getString(R.string.buy_success),
                            Toast.LENGTH_SHORT);
                    ReplyRecord replyR = (ReplyRecord) resultMap.get("replyRecord");
                    // The parent receives the server's reply together with this page's topic
                    // position.
                    if(replyService != null)
                        replyService.sendReplySuccess(replyR,position);
                } else {
                    UIUtils.showToast(getActivity(),
                            (String) resultMap.get("Message"),
                            Toast.LENGTH_SHORT);
                }
            } else {
                // A null map means the request produced no result.
                UIUtils.showToast(getActivity(),
                        getString(R.string.error_network_unavailable),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    // Loads the answer saved for this topic and user on a worker thread; when none exists, no
    // message is posted and the view is left as is.
    protected void getLocalArticle(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(getActivity() == null)
                    return;
                PracticeRecordDBHelper helper = new PracticeRecordDBHelper(getActivity());
                String localRecord = helper.getSingleReplyWrite(paramTopic.getOid(), uid);
                if(localRecord != null){
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = localRecord;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    // Called through mHandler on the handler's thread with the loaded answer text.
    protected abstract void showLocalArticle(String article);

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The parent fragment, if any, must implement ReplyService, or this cast throws.
        replyService = (ReplyService) getParentFragment();
        // Runs after replyService is set so the help action can be made visible.
        setActionHelpIconStatus();
    }

    protected void clearDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    protected void setActionHelpIconStatus() {
        if (replyService != null) {
            replyService.alterMenuVisibility(R.id.action_help,true);
        }
    }

}
