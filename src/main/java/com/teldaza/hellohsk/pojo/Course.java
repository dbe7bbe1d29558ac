/*
 * Holds one course: an Oid, a Name with three suffixed variants, the OrganizationID it belongs to,
 * and its lessons. It is Serializable, so everything it reaches must be Serializable too; Lesson
 * is, and so is the Practice each Lesson holds. The getters and setters only read and write their
 * fields, and setLessons keeps the list it is given rather than a copy.
 */
package com.teldaza.hellohsk.pojo;

import java.io.Serializable;
import java.util.List;

public class Course implements Serializable {
	private static final long serialVersionUID = 1L;
	private String Oid;
	private String Name;
	private String Name_En;
	private String Name_Jep;
	private String Name_Kor;
	private String OrganizationID;
	/**
	 * Null until setLessons is called, because nothing here creates an empty list.
	 */
	private List<Lesson> lessons;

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

	public String getOrganizationID() {
		return OrganizationID;
	}

	public void setOrganizationID(String organizationID) {
		this.OrganizationID = organizationID;
	}

	public List<Lesson> getLessons() {
		return lessons;
	}

	public void setLessons(List<Lesson> lessons) {
		this.lessons = lessons;
	}
}
