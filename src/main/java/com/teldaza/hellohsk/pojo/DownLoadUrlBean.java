/*
 * Response wrapper that adds a single Url string to BaseBean.
 */
package com.teldaza.hellohsk.pojo;

public class DownLoadUrlBean extends BaseBean {

	/**
	 * DownLoadUrlBean extend BaseBean
	 */
	private static final long serialVersionUID = 1L;

	private String Url;

	public String getUrl() {
		return Url;
	}

	public void setUrl(String url) {
		Url = url;
	}

}
