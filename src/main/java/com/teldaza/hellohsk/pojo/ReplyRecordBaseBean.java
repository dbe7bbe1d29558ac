/*
 * Wraps one ReplyRecordBean, under the plural name Results, beside BaseBean's fields, with a plain
 * getter and setter.
 */
package com.teldaza.hellohsk.pojo;

public class ReplyRecordBaseBean extends BaseBean{
	private static final long serialVersionUID = 1L;
	private ReplyRecordBean Results;
	
	public ReplyRecordBean getResults() {
		return Results;
	}

	public void setResults(ReplyRecordBean results) {
		Results = results;
	}

	
}
