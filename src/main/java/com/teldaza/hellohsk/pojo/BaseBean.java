/*
 * A Success flag and a Message as plain getters and setters; Serializable, so an instance can
 * travel in an Intent or Bundle.
 */
package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

public class BaseBean implements Serializable {
	private static final long serialVersionUID = 1L;
	private boolean Success;
	private String Message;

	public boolean isSuccess() {
		return Success;
	}

	public void setSuccess(boolean success) {
		this.Success = success;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		this.Message = message;
	}
}
