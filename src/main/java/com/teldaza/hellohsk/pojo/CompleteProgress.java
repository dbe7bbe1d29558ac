/*
 * Mutable progress record keyed by uid, orgId, courseId and lessonId, with public int counters for
 * each study section.
 */
package com.teldaza.hellohsk.pojo;

public class CompleteProgress {
	public String uid;
	public String orgId;
	public String courseId;
	public String lessonId;
	public int status;
	public boolean fromServer;
	public int id;

	public int intro;
	public int words;
	public int phrase;

	public int practice;
	public int practiceCount;

	public int test;

	public int finished;

	public int total;

	/**
	 * Returns 0.0f without reading any of the counters.
	 */
	public float getProgress() {
		return 0.0f;
	}

	public CompleteProgress() {

	}

	/**
	 * Leaves uid, status, id and every counter at Java defaults: null, 0 or false.
	 */
	public CompleteProgress(String orgId, String courseId, String lessonId) {
		super();
		this.orgId = orgId;
		this.courseId = courseId;
		this.lessonId = lessonId;
	}
}
