package com.teldaza.hellohsk.pojo;

/**
 * Extends Topic with subject, image and writeContent strings and a boolean content, read through
 * isContent. This image is separate from the image inside the inherited topicBody, and content is
 * false until set.
 */
public class XdwTopic extends Topic {
	private static final long serialVersionUID = 1L;
	private String subject;
	private String image;
	private String writeContent;
	private boolean content;

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getWriteContent() {
		return writeContent;
	}

	public void setWriteContent(String writeContent) {
		this.writeContent = writeContent;
	}

	public boolean isContent() {
		return content;
	}

	public void setContent(boolean content) {
		this.content = content;
	}
}
