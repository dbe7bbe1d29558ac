/*
 * Carries the Email, ProductId, UserID and Language values of a request through plain getters and
 * setters with no checks, so any of them may be null; field names start with a capital letter.
 */
package com.teldaza.hellohsk.pojo;

public class BaseReqBean {
	private String Email;
	private String ProductId;
	private String UserID;
	private String Language;

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		this.Email = email;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		this.ProductId = productId;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		this.UserID = userID;
	}

	public String getLanguage() {
		return Language;
	}

	public void setLanguage(String language) {
		this.Language = language;
	}
}
