/*
 * Response wrapper that adds a list of CommunityCategory records to BaseBean.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class CommunityCategoryBean extends BaseBean {

	private List<CommunityCategory> Records;

	public List<CommunityCategory> getRecords() {
		return Records;
	}

	public void setRecords(List<CommunityCategory> records) {
		Records = records;
	}
	
}
