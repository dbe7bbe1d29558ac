/*
 * Holds a group of topics within a lesson, together with its finished and total counts.
 */
package com.teldaza.hellohsk.pojo;

public class TopicGroup {
	public int poid;// ID
	public int oid;
	public String lessonId;
	public int groupId;
	public int finished;
	public int total;

	public TopicGroup() {

	}

	public TopicGroup(int _oid, String _lessonId, int _groupId) {
		this.groupId = _groupId;
		this.lessonId = _lessonId;
		this.oid = _oid;
	}

	/**
	 * Both constructors take three values, and this one is chosen when the second argument is an
	 * int rather than a String. For example, new TopicGroup(1, 3, 10) sets groupId 1, finished 3
	 * and total 10.
	 */
	public TopicGroup(int _groupId, int _finished, int _total) {
		this.groupId = _groupId;
		this.finished = _finished;
		this.total = _total;
	}
}
