/*
 * Wraps one payment result beside BaseBean's fields, with a plain getter and setter and no
 * validation.
 */
package com.teldaza.hellohsk.pojo;

public class PaymentResultBean extends BaseBean{
	private static final long serialVersionUID = 1L;

	private PaymentResult Result;

	public PaymentResult getResult() {
		return Result;
	}

	public void setResult(PaymentResult result) {
		Result = result;
	}
	
}
