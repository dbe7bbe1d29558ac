/*
 * Response wrapper that nests one MessageBean, which in turn holds the message list, under
 * Results.
 */
package com.teldaza.hellohsk.pojo;

public class MessageListBean extends BaseBean {

	
	/**
	 * MessageListBean extend BaseBean
	 */
	private static final long serialVersionUID = 1L;
	
	private MessageBean Results;

	public MessageBean getResults() {
		return Results;
	}

	public void setResults(MessageBean results) {
		Results = results;
	}

	
}
