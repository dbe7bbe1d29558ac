/*
 * Holds one topic in row form: its oid, lesson id, XML text and child oids, all as public fields.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class TopicForDB {
	public String oid;
	public String xmlText;
	public String lessonId;
	/**
	 * No constructor sets childrenOid, so it stays null until assigned.
	 */
	public List<String> childrenOid;

	public TopicForDB() {

	}

	public TopicForDB(String _oid, String _lessonId, String _text) {
		this.lessonId = _lessonId;
		this.oid = _oid;
		this.xmlText = _text;
	}
}
