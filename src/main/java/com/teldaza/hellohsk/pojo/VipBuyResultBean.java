/*
 * Holds what a VIP purchase returns: duration, price and role as strings, and an end time and
 * balance as longs.
 */
package com.teldaza.hellohsk.pojo;

public class VipBuyResultBean {
    private String Duration;
    private String Price;
    private String Role;
    /**
     * EndTime and Balance are primitive longs that read 0 when never set. No unit is fixed here
     * for either.
     */
    private long EndTime;
    private long Balance;
    
	public String getDuration() {
		return Duration;
	}
	public void setDuration(String duration) {
		Duration = duration;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getRole() {
		return Role;
	}
	public void setRole(String role) {
		Role = role;
	}
	public long getEndTime() {
		return EndTime;
	}
	public void setEndTime(long endTime) {
		EndTime = endTime;
	}
	public long getBalance() {
		return Balance;
	}
	public void setBalance(long balance) {
		Balance = balance;
	}
	
}
