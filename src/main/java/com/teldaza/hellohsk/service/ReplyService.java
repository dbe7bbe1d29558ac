/*
 * Callbacks keyed by a position, currentPos: toggle menu visibility, report a sent reply, and set
 * a reply's new value.
 */
package com.teldaza.hellohsk.service;

import com.teldaza.hellohsk.pojo.ReplyRecord;

public interface ReplyService {
	void alterMenuVisibility(int currentPos, boolean isVisible);
	void sendReplySuccess(ReplyRecord replyRecord, int currentPos);
	void setCurrentReply(ReplyRecord replyRecord, int currentPos, String newVal);
}
