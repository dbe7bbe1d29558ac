/*
 * Serializable text record keyed by oid and index strings. Each of preface, asked and skill comes
 * as a base field plus _En, _Jep and _Kor variants. The caller chooses which variant to read,
 * because nothing here selects by locale or falls back to the base field when a variant is null.
 * The three counts are Strings, so they need parsing before any arithmetic and may be null or
 * non-numeric.
 */
package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

public class Introduction implements Serializable {
	/**
	 * Changing this value makes copies serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String oid;
	private String index;

	/**
	 * Base preface text; the suffixed fields below are separate values, and no accessor links or
	 * copies between them.
	 */
	private String preface;
	private String preface_En;
	private String preface_Jep;
	private String preface_Kor;

	/**
	 * Same layout as preface: a base field plus three suffixed variants, each with its own getter
	 * and setter.
	 */
	private String asked;
	private String asked_En;
	private String asked_Jep;
	private String asked_Kor;

	/**
	 * Same layout again; a getter for a variant that was never set returns null, not the base
	 * text.
	 */
	private String skill;
	private String skill_En;
	private String skill_Jep;
	private String skill_Kor;
	/**
	 * These counts are stored as text and are not checked, so Integer.parseInt on them can throw
	 * for null or non-numeric values.
	 */
	private String wordsCount;
	private String sentencesCount;
	private String topicsCount;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public String getPreface() {
		return preface;
	}

	public void setPreface(String preface) {
		this.preface = preface;
	}

	public String getPreface_En() {
		return preface_En;
	}

	public void setPreface_En(String preface_En) {
		this.preface_En = preface_En;
	}

	public String getPreface_Jep() {
		return preface_Jep;
	}

	public void setPreface_Jep(String preface_Jep) {
		this.preface_Jep = preface_Jep;
	}

	public String getPreface_Kor() {
		return preface_Kor;
	}

	public void setPreface_Kor(String preface_Kor) {
		this.preface_Kor = preface_Kor;
	}

	public String getAsked() {
		return asked;
	}

	public void setAsked(String asked) {
		this.asked = asked;
	}

	public String getAsked_En() {
		return asked_En;
	}

	public void setAsked_En(String asked_En) {
		this.asked_En = asked_En;
	}

	public String getAsked_Jep() {
		return asked_Jep;
	}

	public void setAsked_Jep(String asked_Jep) {
		this.asked_Jep = asked_Jep;
	}

	public String getAsked_Kor() {
		return asked_Kor;
	}

	public void setAsked_Kor(String asked_Kor) {
		this.asked_Kor = asked_Kor;
	}

	public String getSkill() {
		return skill;
	}

	public void setSkill(String skill) {
		this.skill = skill;
	}

	public String getSkill_En() {
		return skill_En;
	}

	public void setSkill_En(String skill_En) {
		this.skill_En = skill_En;
	}

	public String getSkill_Jep() {
		return skill_Jep;
	}

	public void setSkill_Jep(String skill_Jep) {
		this.skill_Jep = skill_Jep;
	}

	public String getSkill_Kor() {
		return skill_Kor;
	}

	public void setSkill_Kor(String skill_Kor) {
		this.skill_Kor = skill_Kor;
	}

	public String getWordsCount() {
		return wordsCount;
	}

	public void setWordsCount(String wordsCount) {
		this.wordsCount = wordsCount;
	}

	public String getSentencesCount() {
		return sentencesCount;
	}

	public void setSentencesCount(String sentencesCount) {
		this.sentencesCount = sentencesCount;
	}

	public String getTopicsCount() {
		return topicsCount;
	}

	public void setTopicsCount(String topicsCount) {
		this.topicsCount = topicsCount;
	}

}
