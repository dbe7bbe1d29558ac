package com.teldaza.hellohsk.pojo;

/**
 * Holds one organization record: oid, name, secondName, an organzationID string, an int type and a
 * double progress. Its fields start with lowercase letters, unlike Course's, which matters
 * wherever it is filled from JSON by field name. The accessors only store and return values, and
 * type and progress start at 0.
 */
public class Organization {
	private String oid;
	private String name;
	private String secondName;
	private String organzationID;
	private int type;
	private double progress;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSecondName() {
		return secondName;
	}

	public void setSecondName(String secondName) {
		this.secondName = secondName;
	}

	public String getOrganzationID() {
		return organzationID;
	}

	public void setOrganzationID(String organzationID) {
		this.organzationID = organzationID;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public double getProgress() {
		return progress;
	}

	public void setProgress(double progress) {
		this.progress = progress;
	}
}
