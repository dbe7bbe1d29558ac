package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

/**
 * Holds one word: its chinese text, pinyin, an audio string, and three meaning strings suffixed
 * _En, _Jep and _Kor. Because it is Serializable, it can be passed in a Bundle. Every field is a
 * String that stays null until set, and the accessors neither trim nor check the values.
 */
public class Word implements Serializable {
	private static final long serialVersionUID = 1L;
	private String chinese;
	private String pinyin;
	private String audio;
	private String meaning_En;
	private String meaning_Jep;
	private String meaning_Kor;

	public String getChinese() {
		return chinese;
	}

	public void setChinese(String chinese) {
		this.chinese = chinese;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public String getMeaning_En() {
		return meaning_En;
	}

	public void setMeaning_En(String meaning_En) {
		this.meaning_En = meaning_En;
	}

	public String getMeaning_Jep() {
		return meaning_Jep;
	}

	public void setMeaning_Jep(String meaning_Jep) {
		this.meaning_Jep = meaning_Jep;
	}

	public String getMeaning_Kor() {
		return meaning_Kor;
	}

	public void setMeaning_Kor(String meaning_Kor) {
		this.meaning_Kor = meaning_Kor;
	}
}
