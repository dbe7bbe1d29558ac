package com.teldaza.hellohsk.pojo;

/**
 * Holds account strings: userId, email, name, token, image, language, identifier and productID.
 * Unlike UserInfo it is not Serializable, so it cannot be placed in a Bundle as a Serializable.
 * The accessors only store and return the strings, which are all null until set.
 */
public class User {
	private String userId;
	private String email;
	private String name;
	private String token;
	private String image;
	private String language;
	private String identifier;
	private String productID;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}
}
