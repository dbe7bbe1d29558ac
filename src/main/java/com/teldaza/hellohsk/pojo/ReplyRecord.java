package com.teldaza.hellohsk.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * Holds one topic's reply thread: the uid, the organization, course, lesson and topic ids, the
 * text, a timestamp, a status, a URL, a fromServer flag and a list of ReplyContent. SynchReplyTask
 * changes a record in place: it can replace contents, sets fromServer, fills uid when it is null,
 * and then merges the record into the reply table. The constructors chain through this(), so every
 * record starts with status -1.
 */
public class ReplyRecord implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Boxed, so it is null until set; only the seven-argument constructor assigns it.
	 */
	private Integer id;
	private String uid;
	private String orgId;
	private String courseId;
	private String lessonId;
	private String topicId;
	private String newContent;
	private String contents;
	private Long timeStamp;
	private int status;
	private String URL;
	/**
	 * SynchReplyTask sets this to true before storing a record it has sent or fetched.
	 */
	private boolean fromServer;
	private List<ReplyContent> msgList;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getOrgId() {
		return orgId;
	}

	public void setOrgId(String orgId) {
		this.orgId = orgId;
	}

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

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getNewContent() {
		return newContent;
	}

	public void setNewContent(String newContent) {
		this.newContent = newContent;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public Long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(Long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getURL() {
		return URL;
	}

	public void setURL(String uRL) {
		this.URL = uRL;
	}

	public boolean isFromServer() {
		return fromServer;
	}

	public void setFromServer(boolean fromServer) {
		this.fromServer = fromServer;
	}

	public List<ReplyContent> getMsgList() {
		return msgList;
	}

	public void setMsgList(List<ReplyContent> msgList) {
		this.msgList = msgList;
	}

	/**
	 * Sets status to -1 instead of the int default of 0, so a new record can be told apart from
	 * one whose status is 0.
	 */
	public ReplyRecord() {
		status = -1;
	}

	public ReplyRecord(String uid, String orgId, String courseId, String lessonId, String topicId) {
		this();
		this.uid = uid;
		this.orgId = orgId;
		this.courseId = courseId;
		this.lessonId = lessonId;
		this.topicId = topicId;
	}

	public ReplyRecord(int id, String uid, String orgId, String courseId, String lessonId, String topicId,
			String contents) {
		// The int id is autoboxed into the Integer field, so records built this way never have a
		// null id.
		this(uid, orgId, courseId, lessonId, topicId);
		this.id = id;
		this.contents = contents;
	}

}
