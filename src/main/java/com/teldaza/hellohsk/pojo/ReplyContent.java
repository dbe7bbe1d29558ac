/*
 * A serializable holder for one reply's text, creator id and name, time stamp and subject, all
 * kept as public strings.
 */
package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

public class ReplyContent implements Serializable {
	private static final long serialVersionUID = 1L;
	public String contents;
	public String creatorId;
	public String creatorName;
	public String timeStamp;
	public String subject;

	public ReplyContent() {
	}

	/**
	 * Takes contents first, then creator id, name and time stamp. No constructor sets subject, so
	 * it stays null until assigned.
	 */
	public ReplyContent(String contents, String creatorId, String creatorName,
			String timeStamp) {
		this.creatorId = creatorId;
		this.creatorName = creatorName;
		this.contents = contents;
		this.timeStamp = timeStamp;
	}

}
