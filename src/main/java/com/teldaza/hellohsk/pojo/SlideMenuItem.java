package com.teldaza.hellohsk.pojo;

/**
 * Holds one slide menu row: an int id, an int icon, its text, a level and a newMsgCount. All the
 * ints are 0 until set; icon is an int here, unlike MessageList's String Icon.
 */
public class SlideMenuItem {
	private int id;
	private int icon;
	private String text;
	private int level;
	private int newMsgCount;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getNewMsgCount() {
		return newMsgCount;
	}

	public void setNewMsgCount(int newMsgCount) {
		this.newMsgCount = newMsgCount;
	}
}
