/*
 * Response wrapper that holds one Community post, stored as Topic, on top of BaseBean.
 */
package com.teldaza.hellohsk.pojo;

public class CommunityDetailBean extends BaseBean {
	
	private static final long serialVersionUID = 1L;
	
	private Community Topic;

	public Community getTopic() {
		return Topic;
	}

	public void setTopic(Community topic) {
		Topic = topic;
	}

}
