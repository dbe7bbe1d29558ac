/*
 * Response wrapper that adds a page of Community records plus two int limits, PostLimit and
 * ReplyLimit, to BaseBean. All values are stored and returned as given, and no limit is enforced
 * here.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class CommunityBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	private List<Community> Records;
	private int PostLimit;
	private int ReplyLimit;

	public List<Community> getRecords() {
		return Records;
	}

	public void setRecords(List<Community> records) {
		Records = records;
	}

	public int getPostLimit() {
		return PostLimit;
	}

	public void setPostLimit(int postLimit) {
		PostLimit = postLimit;
	}

	public int getReplyLimit() {
		return ReplyLimit;
	}

	public void setReplyLimit(int replyLimit) {
		ReplyLimit = replyLimit;
	}

}
