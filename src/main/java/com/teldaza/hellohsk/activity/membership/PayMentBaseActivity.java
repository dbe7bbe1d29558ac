package com.teldaza.hellohsk.activity.membership;

import com.teldaza.hellohsk.pojo.PaymentMsgBean;
import com.teldaza.hellohsk.pojo.PlaceOrderParamBean;

/** OrderBaseActivity in the older form that the VIP screen calls: cash as 1 or 0. */
public abstract class PayMentBaseActivity extends OrderBaseActivity {
	/** Shows the answer: createType is 1 for an order with cash, 0 for one paid in HSC alone. */
	protected abstract void payResumeShow(PaymentMsgBean paymentMsgBean, int createType);

	@Override
	protected void payResumeShow(PaymentMsgBean paymentMsgBean, boolean hasCash) {
		payResumeShow(paymentMsgBean, hasCash ? 1 : 0);
	}

	protected void createPayment(int hasCash, int payType, String cardId, double actualAmount, String product,
			long exchangeHSC, double exchangeAmount, String title, double orderAmount) {
		createPayment(new PlaceOrderParamBean(hasCash == 1, payType, cardId, actualAmount, product, exchangeHSC,
				exchangeAmount, title, orderAmount));
	}
}
