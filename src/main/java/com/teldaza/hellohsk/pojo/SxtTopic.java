/*
 * A Topic subtype that carries a subject, a reference-answer title, written content and a boolean
 * flag.
 */
package com.teldaza.hellohsk.pojo;

public class SxtTopic  extends Topic{
	private static final long serialVersionUID = 1L;
	private String subject;
	private String referAnswerTitle;
	private String writeContent;
	private boolean isContent;
	
	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getReferAnswerTitle() {
		return referAnswerTitle;
	}

	public void setReferAnswerTitle(String referAnswerTitle) {
		this.referAnswerTitle = referAnswerTitle;
	}

	public String getWriteContent() {
		return writeContent;
	}

	public void setWriteContent(String writeContent) {
		this.writeContent = writeContent;
	}

	/**
	 * The flag's accessors are named isContent and setContent, so under JavaBeans naming the
	 * property is "content". setContent takes a boolean and does not touch the writeContent text.
	 */
	public boolean isContent() {
		return isContent;
	}

	public void setContent(boolean isContent) {
		this.isContent = isContent;
	}


}
