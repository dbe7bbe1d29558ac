/*
 * Holds a balance and a set of records, both as plain strings. Neither is parsed or checked here,
 * so their format is up to whoever fills them.
 */
package com.teldaza.hellohsk.pojo;

public class ReplyRecordBean {
	private String Balance ;
	private String Records ;
	
	public String getBalance() {
		return Balance;
	}
	public void setBalance(String balance) {
		Balance = balance;
	}
	public String getRecords() {
		return Records;
	}
	public void setRecords(String records) {
		Records = records;
	}
	
}
