/*
 * Holds the VIP purchase catalogue beside BaseBean's fields: the list of VipBuy options, a rule
 * text, an exchange rate, a prerogative text, the user and a minimum amount.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class VipBuyBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	/**
	 * Kept by reference and null until set.
	 */
	private List<VipBuy> Records;
	private String Rule;
	/**
	 * ExchangeRate and MinimumAmount are primitive doubles that read 0.0 when never set, so an
	 * unset rate cannot be told apart from a zero one.
	 */
	private double ExchangeRate;
	private String Prerogative;
	private UserInfo User;
	private double MinimumAmount;
	
	public List<VipBuy> getRecords() {
		return Records;
	}
	public void setRecords(List<VipBuy> records) {
		Records = records;
	}
	public String getRule() {
		return Rule;
	}
	public void setRule(String rule) {
		Rule = rule;
	}
	public double getExchangeRate() {
		return ExchangeRate;
	}
	public void setExchangeRate(double exchangeRate) {
		ExchangeRate = exchangeRate;
	}
	public String getPrerogative() {
		return Prerogative;
	}
	public void setPrerogative(String prerogative) {
		Prerogative = prerogative;
	}
	public UserInfo getUser() {
		return User;
	}
	public void setUser(UserInfo user) {
		User = user;
	}
	public double getMinimumAmount() {
		return MinimumAmount;
	}
	public void setMinimumAmount(double minimumAmount) {
		MinimumAmount = minimumAmount;
	}
	
}
