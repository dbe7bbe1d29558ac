package com.teldaza.hellohsk.pojo;

/**
 * Extends BaseBean with one Balance value, held as a String rather than a number.
 */
public class GetBalanceBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String Balance;

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String balance) {
		this.Balance = balance;
	}
}
