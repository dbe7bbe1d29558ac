/*
 * Runs a background task for subclasses that first settles a stored pending payment and then
 * fetches help data for a topic. The help data goes into mHelpResult and is handed on through the
 * abstract showTopicStatuc. At most one task is tracked: each request cancels a running one, and
 * onDestroy does too. Flag 2 shows a cancelable dialog whose cancellation cancels the task, and
 * subclasses close it with clearDialog.
 */
package com.teldaza.hellohsk.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.Fragment;

import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.db.PaymentDBHelper;
import com.teldaza.hellohsk.pojo.PayMent;
import com.teldaza.hellohsk.pojo.PaymentResult;
import com.teldaza.hellohsk.pojo.PaymentResultBean;
import com.teldaza.hellohsk.pojo.TopicHelpResult;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.squareup.okhttp.Call;

@SuppressLint({ "NewApi", "HandlerLeak" })
public abstract class CompositionBaseFragment extends Fragment{
	protected HsDialog mDialog;
	protected TopicHelpResult mHelpResult;
	
	private GetTopicStatusTask getTopicStatusTask;
	
	protected void getTopicStatus(int flag,String questionType,String topicId){
		// A new request first cancels any running task, so only the latest one can deliver.
		cancelTopicStatus();
		// flag 2 shows a cancelable waiting dialog
		if(flag == 2){
			mDialog = new HsDialog(getActivity(), R.style.pop_dialog, "", true,false);
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					cancelTopicStatus();
				}
			});
			mDialog.show();
		}
		getTopicStatusTask = new GetTopicStatusTask(flag, questionType, topicId);
		// From Honeycomb on, the task runs on the thread pool and does not wait behind other
		// AsyncTasks on the serial executor.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getTopicStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			getTopicStatusTask.execute();
		}
	}
	
	protected void cancelTopicStatus(){
		// Only a RUNNING task is cancelled; cancel(true) also triggers onCancelled, which cancels
		// the HTTP call in flight.
		if (getTopicStatusTask != null&&getTopicStatusTask.getStatus() == AsyncTask.Status.RUNNING) {
			getTopicStatusTask.cancel(true);
		}	
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTopicStatus();
	}
	
	protected void clearDialog(){
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
	
	private class GetTopicStatusTask extends AsyncTask<Void, Void, Boolean>{
		/**
		 * The call in flight, kept so onCancelled can cancel it.
		 */
		private Call call;
		private int flag;
		private String content;
		private String topicId;

		public GetTopicStatusTask(int flag, String content, String topicId) {
			this.flag = flag;
			this.content = content;
			this.topicId = topicId;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			String lang = MyApplication.getInstance().getLanguage();
			NetWorkService service = new NetWorkService();
			String uid = UserInfoUtil.getInstance(MyApplication.getInstance()).getUid();
			String productId = MyApplication.getInstance().getProductId();
			PaymentDBHelper mHelper = new PaymentDBHelper(MyApplication.getInstance());
			// When a stored payment exists for this user, it is reported first; on a reply the
			// user's permission is updated and the stored record is deleted.
			PayMent payMent = mHelper.getPaymentMsgByProduct(uid, "2");
			if(payMent != null){
				payMent.setProductCode(MyApplication.getInstance().getString(R.string.product_code));
				payMent.setUserID(uid);
				call =  service.getCallTopaymentResult(payMent, MyApplication.getInstance().getEmail(), productId, MyApplication.getInstance().getLanguage());
				if(isCancelled()){
					return false;
				}
				
				PaymentResultBean paymentResultBean = HttpUtils.getResult(PaymentResultBean.class, call);
				// With no payment reply the task returns true without the help query, so
				// showTopicStatuc still runs with whatever mHelpResult already holds.
				if(paymentResultBean == null){
					return true;
				}
				PaymentResult result = paymentResultBean.getResult();
				UserInfoUtil.getInstance(getActivity()).setUserPermission(result.getPermission());
				mHelper.deletePaymentMsgByOrderId(payMent.getOrderID(), payMent.getUserID(),"1");
			}
			
			// isCancelled is checked between network steps so a cancelled task does no further
			// requests.
			if(isCancelled()){
				return false;
			}
			
			call =  service.getCallToNewHelpQuery(productId, topicId,lang,uid);
			
			if(isCancelled()){
				return false;
			}
			
			// Written on the background thread; subclasses read it in showTopicStatuc on the UI
			// thread.
			mHelpResult = HttpUtils.getResult(TopicHelpResult.class, call);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The subclass is called only when the task finished uncancelled with a true result.
			if(!isCancelled()&&result){
				showTopicStatuc(flag,content);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if(call != null){
				call.cancel();
			}
		}
		
	}
	
	// Called on the UI thread with the request's flag and question type once the help data has
	// been fetched.
	protected abstract void showTopicStatuc(int flag,String content);
	
}
