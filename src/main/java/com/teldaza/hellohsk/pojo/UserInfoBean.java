/*
 * Wraps one UserInfo under the User field beside BaseBean's fields, with a plain getter and
 * setter.
 */
package com.teldaza.hellohsk.pojo;

public class UserInfoBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private UserInfo User;

	public UserInfo getUser() {
		return User;
	}

	public void setUser(UserInfo user) {
		User = user;
	}

	
}
