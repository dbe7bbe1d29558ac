/*
 * Holds per-user permission values: three int fields and a time limit that may be absent.
 */
package com.teldaza.hellohsk.pojo;

public class UserPermission {
	private int Lock;
	/**
	 * A boxed Long, so unlike the int fields it can be null. Unboxing a null from
	 * getTimeLimitForHelp into a long throws NullPointerException.
	 */
	private Long TimeLimitForHelp;
	private int Skype;
	private int MockTest;
	public int getLock() {
		return Lock;
	}
	public void setLock(int lock) {
		Lock = lock;
	}
	public Long getTimeLimitForHelp() {
		return TimeLimitForHelp;
	}
	public void setTimeLimitForHelp(Long timeLimitForHelp) {
		TimeLimitForHelp = timeLimitForHelp;
	}
	public int getSkype() {
		return Skype;
	}
	public void setSkype(int skype) {
		Skype = skype;
	}
	public int getMockTest() {
		return MockTest;
	}
	public void setMockTest(int mockTest) {
		MockTest = mockTest;
	}	
}
