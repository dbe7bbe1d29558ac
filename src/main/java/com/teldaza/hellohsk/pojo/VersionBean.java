package com.teldaza.hellohsk.pojo;

/**
 * Extends BaseBean with an AppURL string and a Must boolean, read through isMust; Must is false
 * until set.
 */
public class VersionBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private String AppURL;
	private boolean Must;

	public String getAppURL() {
		return AppURL;
	}

	public void setAppURL(String appURL) {
		this.AppURL = appURL;
	}

	public boolean isMust() {
		return Must;
	}

	public void setMust(boolean must) {
		this.Must = must;
	}
}
