/*
 * Holds a payment order, a USD-to-CNY rate and a payment result beside BaseBean's fields, each
 * read and written through a plain getter and setter with no checks.
 */
package com.teldaza.hellohsk.pojo;

public class PaymentMsgBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	private PayMent Order;
	/**
	 * A primitive double, so it reads 0.0 when never set.
	 */
	private double USDToCNY;
	private PaymentResult Result;
	public PayMent getOrder() {
		return Order;
	}
	public void setOrder(PayMent order) {
		Order = order;
	}
	public double getUSDToCNY() {
		return USDToCNY;
	}
	public void setUSDToCNY(double uSDToCNY) {
		USDToCNY = uSDToCNY;
	}
	public PaymentResult getResult() {
		return Result;
	}
	public void setResult(PaymentResult result) {
		Result = result;
	}
	
}
