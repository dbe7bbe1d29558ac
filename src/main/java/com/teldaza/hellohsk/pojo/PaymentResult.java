package com.teldaza.hellohsk.pojo;

/**
 * Holds a UserPermission, a long Balance, a Role and an EndTime string. UserInfo keeps Balance as
 * a String and EndTime as a long, so values must be converted before copying between the two
 * classes.
 */
public class PaymentResult {
	private UserPermission Permission;
	private long Balance;
	private String Role;
	private String EndTime;

	public UserPermission getPermission() {
		return Permission;
	}

	public void setPermission(UserPermission permission) {
		this.Permission = permission;
	}

	public long getBalance() {
		return Balance;
	}

	public void setBalance(long balance) {
		this.Balance = balance;
	}

	public String getRole() {
		return Role;
	}

	public void setRole(String role) {
		this.Role = role;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		this.EndTime = endTime;
	}
}
