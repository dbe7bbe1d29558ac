/*
 * Response wrapper with two exchange-rate doubles and a list of OrderDataBean records on top of
 * BaseBean. The rates are only stored; this class converts no amounts.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class OrderBean extends BaseBean{

	private double ExchangeRate;
    private double USDToCNY;
    private List<OrderDataBean> Records;
	public double getExchangeRate() {
		return ExchangeRate;
	}
	public void setExchangeRate(double exchangeRate) {
		ExchangeRate = exchangeRate;
	}
	
	public double getUSDToCNY() {
		return USDToCNY;
	}
	public void setUSDToCNY(double uSDToCNY) {
		USDToCNY = uSDToCNY;
	}
	public List<OrderDataBean> getRecords() {
		return Records;
	}
	public void setRecords(List<OrderDataBean> records) {
		Records = records;
	}
	
}
