/* Stand-in for Alipay's pay task (a billing service, not served by any registry): no payment is ever made here, so
 * every order comes back unpaid, as a user who cancelled ("resultStatus={6001}"). */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Pays an order; the answer is Alipay's result string, here always "not paid". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={not paid};result={}";
    }
}
