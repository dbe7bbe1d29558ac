/*
 * Holds one lesson: an Oid, a Name with three suffixed variants, a Practice, and three int
 * counters named free, status and total. Like Course it is Serializable, and the Practice it
 * reaches is Serializable as well. The accessors only read and write fields, so nothing checks the
 * counters, and all three are 0 until set.
 */
package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

public class Lesson implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Oid;
	private String Name;
	private String Name_En;
	private String Name_Jep;
	private String Name_Kor;
	/**
	 * Null until setPractice is called, so callers must check it before reading its fields.
	 */
	private Practice practice;
	private int free;
	private int status;
	private int total;

	public String getOid() {
		return Oid;
	}

	public void setOid(String oid) {
		this.Oid = oid;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		this.Name = name;
	}

	public String getName_En() {
		return Name_En;
	}

	public void setName_En(String name_En) {
		this.Name_En = name_En;
	}

	public String getName_Jep() {
		return Name_Jep;
	}

	public void setName_Jep(String name_Jep) {
		this.Name_Jep = name_Jep;
	}

	public String getName_Kor() {
		return Name_Kor;
	}

	public void setName_Kor(String name_Kor) {
		this.Name_Kor = name_Kor;
	}

	public Practice getPractice() {
		return practice;
	}

	public void setPractice(Practice practice) {
		this.practice = practice;
	}

	public int getFree() {
		return free;
	}

	public void setFree(int free) {
		this.free = free;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
