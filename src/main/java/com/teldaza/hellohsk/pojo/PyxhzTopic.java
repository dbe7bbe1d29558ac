package com.teldaza.hellohsk.pojo;

/**
 * A Topic with one added subject string; it is Serializable through Topic.
 */
public class PyxhzTopic extends Topic {
	private static final long serialVersionUID = 1L;
	private String subject;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}
}
