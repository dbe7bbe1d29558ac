package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

/**
 * Holds two strings, enabled and count, which callers must parse themselves. It must stay
 * Serializable, because Lesson is Serializable and holds one.
 */
public class Practice implements Serializable {
	private static final long serialVersionUID = 1L;
	private String enabled;
	private String count;

	public String getEnabled() {
		return enabled;
	}

	public void setEnabled(String enabled) {
		this.enabled = enabled;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
