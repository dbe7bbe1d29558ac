/*
 * Wraps a list of TaskPo records beside BaseBean's fields. The list is kept by reference and is
 * null until set.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class TaskPoBean extends BaseBean{

	private static final long serialVersionUID = 1L;
	private List<TaskPo> Records;
	
	public List<TaskPo> getRecords() {
		return Records;
	}

	public void setRecords(List<TaskPo> records) {
		Records = records;
	}
	
}
