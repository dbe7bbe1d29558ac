/*
 * Records one practice answer, keyed by organisation, course, lesson and an oid, with right and
 * wrong counts and running totals. Each longer constructor fills one more key in the order orgId,
 * courseId, lessonId, oid, and leaves the rest null or zero.
 */
package com.teldaza.hellohsk.pojo;

public class PracticeRecord {
	public String orgId;
	public String courseId;
	public String lessonId;
	public String oid;
	public String uid;
	public String poid;
	public String answer;
	public int right;
	public int wrong;
	public int result;
	public String timeStamp;
	public int rightTimes;// 回答正确的计数
	public int wrongTimes;// 回答错误的累加次数

	public PracticeRecord() {

	}

	public PracticeRecord(String _orgId) {
		this.orgId = _orgId;
	}

	public PracticeRecord(String _orgId, String _courseId) {
		this.orgId = _orgId;
		this.courseId = _courseId;
	}

	public PracticeRecord(String _orgId, String _courseId, String _lessonId) {
		this.orgId = _orgId;
		this.courseId = _courseId;
		this.lessonId = _lessonId;
	}

	public PracticeRecord(String _orgId, String _courseId, String _lessonId,
			String _oid) {
		this.orgId = _orgId;
		this.courseId = _courseId;
		this.lessonId = _lessonId;
		this.oid = _oid;
	}

	/**
	 * Compares oid alone, so records from different lessons or users that share an oid are equal,
	 * and two records whose oid is null are also equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PracticeRecord))
			return false;
		PracticeRecord r = (PracticeRecord) o;
		if (oid == null ? r.oid == null : oid.equals(r.oid))
			return true;
		return false;
	}
}
