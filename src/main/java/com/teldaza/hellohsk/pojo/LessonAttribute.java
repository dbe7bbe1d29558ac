package com.teldaza.hellohsk.pojo;

/**
 * Pairs a string Lid with an int Free; unlike Lesson, it is not Serializable.
 */
public class LessonAttribute {
	private String Lid;
	private int Free;

	public String getLid() {
		return Lid;
	}

	public void setLid(String lid) {
		this.Lid = lid;
	}

	public int getFree() {
		return Free;
	}

	public void setFree(int free) {
		this.Free = free;
	}
}
