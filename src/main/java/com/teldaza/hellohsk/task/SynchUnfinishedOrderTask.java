/*
 * Replays the current user's locally stored payment orders against the payment-result service and
 * reports an outcome code to the launching context. doInBackground loads the orders and, for each
 * one, stamps the product code and user id and makes the call. On success it stores the returned
 * balance and permission in UserInfoUtil, deletes the stored order and tracks a purchase event
 * with Adjust. It returns 0 when there are no orders, 1 once any successful order leaves canUnlock
 * true, and 2 otherwise. onPostExecute hands that code to the context, which must implement
 * DealingAsynTaskResult.
 */
package com.teldaza.hellohsk.task;

import android.content.Context;
import android.os.AsyncTask;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.db.PaymentDBHelper;
import com.teldaza.hellohsk.interfaces.DealingAsynTaskResult;
import com.teldaza.hellohsk.pojo.PayMent;
import com.teldaza.hellohsk.pojo.PaymentResult;
import com.teldaza.hellohsk.pojo.PaymentResultBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.ConfigUtil;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.UserInfoUtil;
import com.teldaza.hellohsk.utils.Utils;
import com.squareup.okhttp.Call;

import java.util.List;

public class SynchUnfinishedOrderTask extends AsyncTask<String, Void, Long> {
	private Context mContext;

	@Override
	protected void onPostExecute(Long result) {
		// The context from the constructor must implement DealingAsynTaskResult or this cast
		// throws; the second argument 1 goes along with every result.
		DealingAsynTaskResult resultInterface = (DealingAsynTaskResult) mContext;
		resultInterface.postResult(result, 1);

	}

	public SynchUnfinishedOrderTask(Context context) {
		this.mContext = context;
	}

	@Override
	protected Long doInBackground(String... params) {
		PaymentDBHelper mHelper = new PaymentDBHelper(mContext);
		List<PayMent> orderList = mHelper.getPaymentMsg(Utils
				.getUid(MyApplication.getInstance()));
		if (orderList != null && orderList.size() > 0) {
			String email = MyApplication.getInstance().getEmail();
			String productId = MyApplication.getInstance().getProductId();
			NetWorkService mService = new NetWorkService();
			// Starts at 2 and becomes 1 once a successful order leaves canUnlock true; later
			// orders never reset it. With three orders where only the second succeeds and unlocks,
			// the result is 1.
			Long result = 2L;
			for (PayMent payMent : orderList) {
				payMent.setProductCode(mContext.getString(R.string.product_code));
				payMent.setUserID(UserInfoUtil.getInstance(mContext).getUid());
				Class<PaymentResultBean> c = PaymentResultBean.class;
				Call call = mService.getCallTopaymentResult(payMent, email,
						productId, MyApplication.getInstance().getLanguage());
				PaymentResultBean paymentResultBean = HttpUtils.getResult(c,
						call);
				if (paymentResultBean != null
						&& paymentResultBean.isSuccess()) {
					PaymentResult paymentResult = paymentResultBean.getResult();
					UserInfoUtil.getInstance(mContext).setGoldNum(
							Long.valueOf(paymentResult.getBalance()));
					UserInfoUtil.getInstance(mContext).setUserPermission(
							paymentResult.getPermission());
					if (UserInfoUtil.getInstance(mContext).canUnlock()) {
						result = 1L;
					}
					// Only orders the server confirms are deleted; failed or null responses stay
					// stored and are retried on the next run.
					mHelper.deletePaymentMsgByOrderId(payMent.getOrderID(),
							payMent.getUserID(), "1");
					AdjustEvent event = new AdjustEvent(ConfigUtil.getString(
							mContext, "TD_EVENT_PURCHASESUCC"));
					Adjust.trackEvent(event);
				}

			}
			return result;

		}
		return 0L;
	}

}
