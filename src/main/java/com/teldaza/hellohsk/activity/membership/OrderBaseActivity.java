package com.teldaza.hellohsk.activity.membership;

import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.teldaza.hellohsk.R;
import com.teldaza.hellohsk.activity.frame.BaseActionbarActivity;
import com.teldaza.hellohsk.activity.frame.MyApplication;
import com.teldaza.hellohsk.custom.HsDialog;
import com.teldaza.hellohsk.pojo.PayMent;
import com.teldaza.hellohsk.pojo.PaymentMsgBean;
import com.teldaza.hellohsk.pojo.PlaceOrderParamBean;
import com.teldaza.hellohsk.service.NetWorkService;
import com.teldaza.hellohsk.utils.HttpUtils;
import com.teldaza.hellohsk.utils.UIUtils;
import com.teldaza.hellohsk.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Places an order: pay/order/create, then (with cash) the payment channel, then pay/order/update, whose answer is
 * handed to payResumeShow. Only the server's answer decides whether an order is paid.
 */
public abstract class OrderBaseActivity extends BaseActionbarActivity {
	private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{(\\d+)\\}");
	private static final String PAID = "9000";
	protected PayMent ment;
	private HsDialog mDialog;

	/** Shows the answer: hasCash is false for an order paid in HSC alone, whose answer is pay/order/create's. */
	protected abstract void payResumeShow(PaymentMsgBean paymentMsgBean, boolean hasCash);

	protected void createPayment(final PlaceOrderParamBean param) {
		final MyApplication app = MyApplication.getInstance();
		param.setEmail(app.getEmail());
		param.setProductId(app.getProductId());
		param.setLanguage(app.getLanguage());
		param.setUserID(Utils.getUid(this));
		showDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				PaymentMsgBean created = HttpUtils.getResult(PaymentMsgBean.class,
						new NetWorkService().getCallForCreateOrder(param));
				if (!param.isHasCash()) {
					payResumeShow(created, false);
					return;
				}
				if (created == null || !created.isSuccess() || created.getOrder() == null) {
					failed(created == null ? getString(R.string.error_network_unavailable) : created.getMessage());
					return;
				}
				ment = created.getOrder();
				ment.setCardId(param.getCardId());
				ment.setProduct(param.getProduct());
				ment.setHsc((int) param.getExchangeHSC());
				ment.setHscPrice(param.getExchangeAmount());
				ment.setActualAmount(param.getActualAmount());
				ment.setHsNum(param.getTitle());
				ment.setOrderType(String.valueOf(param.getPayType()));
				ment.setUserID(param.getUserID());
				ment.setProductCode(param.getProductCode());
				payResumeShow(pay(ment, created.getUSDToCNY()), true);
			}
		}).start();
	}

	/**
	 * Pays the order through its channel (order type 1 in CNY, else in USD) and asks the server about it; runs off the
	 * UI thread. The trade number is the channel's, or "" when it paid nothing.
	 */
	protected PaymentMsgBean pay(PayMent payMent, double usdToCny) {
		boolean cny = "1".equals(payMent.getOrderType()) && usdToCny > 0;
		double amount = cny ? payMent.getActualAmount() * usdToCny : payMent.getActualAmount();
		String result = new PayTask(this).pay("out_trade_no=" + payMent.getOrderID() + "&subject=" + payMent.getHsNum()
				+ "&total_fee=" + amount + "&currency=" + (cny ? "CNY" : "USD"), true);
		Matcher status = RESULT_STATUS.matcher(result);
		payMent.setTypeOrderID(status.find() && PAID.equals(status.group(1)) ? payMent.getOrderID() : "");
		MyApplication app = MyApplication.getInstance();
		return HttpUtils.getResult(PaymentMsgBean.class, new NetWorkService().getCallTopaymentResult(payMent,
				app.getEmail(), app.getProductId(), app.getLanguage()));
	}

	private void failed(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				clearDialog();
				UIUtils.showToast(OrderBaseActivity.this, message, Toast.LENGTH_SHORT);
			}
		});
	}

	private void showDialog() {
		if (mDialog == null) {
			mDialog = new HsDialog(this, R.style.pop_dialog, "", false, false);
		}
		mDialog.show();
	}

	protected void clearDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
