/*
 * Wraps a ReplieParent under the Topic field beside BaseBean's fields, with a plain getter and
 * setter.
 */
package com.teldaza.hellohsk.pojo;

public class ReplieParentBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	private ReplieParent Topic;

	public ReplieParent getTopic() {
		return Topic;
	}
	public void setTopic(ReplieParent topic) {
		Topic = topic;
	}
	
}
