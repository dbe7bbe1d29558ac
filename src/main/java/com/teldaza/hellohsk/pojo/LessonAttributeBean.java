/*
 * Response wrapper that adds a list of LessonAttribute records to BaseBean, with a plain getter
 * and setter.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class LessonAttributeBean extends BaseBean {
	/**
	 * LessonAttributeBean extend BaseBean
	 */
	private static final long serialVersionUID = 1L;

	private List<LessonAttribute> Records;

	public List<LessonAttribute> getRecords() {
		return Records;
	}

	public void setRecords(List<LessonAttribute> records) {
		Records = records;
	}

}
