/*
 * Response wrapper that adds a list of AppCommend records, under Results, to the BaseBean fields.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class AppCommendBean extends BaseBean {

	private static final long serialVersionUID = 8955812767124609318L;
	
	private List<AppCommend> Results;

	public List<AppCommend> getResults() {
		return Results;
	}
	public void setResults(List<AppCommend> results) {
		Results = results;
	}

}
