/*
 * Holder for a list of MessageList entries; unlike most beans here, it does not extend BaseBean.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class MessageBean {

	
	private List<MessageList> Messages;

	public List<MessageList> getMessages() {
		return Messages;
	}

	public void setMessages(List<MessageList> messages) {
		Messages = messages;
	}
	
	
}
