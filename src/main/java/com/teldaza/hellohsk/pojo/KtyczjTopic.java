/*
 * Topic subtype holding the typed answer text and a separate flag for whether any text exists.
 */
package com.teldaza.hellohsk.pojo;

public class KtyczjTopic extends Topic {
	/** ************************* 开口题型 ********************************** */
	private static final long serialVersionUID = 1L;
	/**
	 * The setters do not keep this text and the flag in step; updating one leaves the other as it
	 * was.
	 */
	private String writeContent; // 开口题输入的内容
	private boolean isContent; // 开口题是否有输入内容

	public String getWriteContent() {
		return writeContent;
	}

	public void setWriteContent(String writeContent) {
		this.writeContent = writeContent;
	}

	public boolean isContent() {
		return isContent;
	}

	/**
	 * Sets the boolean flag, not writeContent; the name follows the isContent getter convention.
	 */
	public void setContent(boolean isContent) {
		this.isContent = isContent;
	}

}
