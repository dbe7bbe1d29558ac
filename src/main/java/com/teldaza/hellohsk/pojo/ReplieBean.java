/*
 * Wraps a single Replie beside BaseBean's fields, with one getter and setter and no checks.
 */
package com.teldaza.hellohsk.pojo;

public class ReplieBean extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	private Replie Reply ;

	public Replie getReply() {
		return Reply;
	}

	public void setReply(Replie reply) {
		Reply = reply;
	}
	
}
