package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

/**
 * Holds four id strings, courseId, lessonId, orgId and uid, all null until set. It is
 * Serializable, and ReplyRecord carries the same four ids alongside its topic id.
 */
public class UserStudyRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	private String courseId;
	private String lessonId;
	private String orgId;
	private String uid;

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getLessonId() {
		return lessonId;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
