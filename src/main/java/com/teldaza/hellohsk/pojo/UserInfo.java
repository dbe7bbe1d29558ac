package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

/**
 * Holds a user's profile and account state: Uid, Email, Nickname, Image, a Balance string, Role, a
 * long EndTime, a UserPermission, IsGuest, SignStatus and a long GoldNum. It is Serializable, so
 * any non-null UserPermission it holds must also be Serializable for serialization to succeed. Its
 * field names start with capitals, so with the default Gson from GsonUtils, JSON keys must match
 * them exactly, case included.
 */
public class UserInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Uid;
	private String Email;
	private String Nickname;
	private String Image;
	private String Balance;
	private String Role;
	private long EndTime;
	private UserPermission Permission;
	/**
	 * An int rather than a boolean; this class gives its values no meaning.
	 */
	private int IsGuest;
	private boolean SignStatus;
	private long GoldNum;

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		this.Uid = uid;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		this.Email = email;
	}

	public String getNickname() {
		return Nickname;
	}

	public void setNickname(String nickname) {
		this.Nickname = nickname;
	}

	public String getImage() {
		return Image;
	}

	public void setImage(String image) {
		this.Image = image;
	}

	public String getBalance() {
		return Balance;
	}

	public void setBalance(String balance) {
		this.Balance = balance;
	}

	public String getRole() {
		return Role;
	}

	public void setRole(String role) {
		this.Role = role;
	}

	public long getEndTime() {
		return EndTime;
	}

	public void setEndTime(long endTime) {
		this.EndTime = endTime;
	}

	public UserPermission getPermission() {
		return Permission;
	}

	public void setPermission(UserPermission permission) {
		this.Permission = permission;
	}

	public int getIsGuest() {
		return IsGuest;
	}

	public void setIsGuest(int isGuest) {
		this.IsGuest = isGuest;
	}

	public boolean isSignStatus() {
		return SignStatus;
	}

	public void setSignStatus(boolean signStatus) {
		this.SignStatus = signStatus;
	}

	public long getGoldNum() {
		return GoldNum;
	}

	public void setGoldNum(long goldNum) {
		this.GoldNum = goldNum;
	}
}
