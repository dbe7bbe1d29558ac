package com.teldaza.hellohsk.pojo;

/**
 * Holds one message entry: its id, title, summary, Type and TypeName, an Icon string, a long
 * Posted and an int Viewed. Despite its name, the class holds a single entry, not a list. The two
 * numbers are 0 until set, and the accessors only pass values in and out, with no parsing or
 * checks.
 */
public class MessageList {
	private String MessageID;
	private String Title;
	private String Summary;
	private String Type;
	private String TypeName;
	private String Icon;
	private long Posted;
	private int Viewed;

	public String getMessageID() {
		return MessageID;
	}

	public void setMessageID(String messageID) {
		this.MessageID = messageID;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		this.Title = title;
	}

	public String getSummary() {
		return Summary;
	}

	public void setSummary(String summary) {
		this.Summary = summary;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		this.Type = type;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		this.TypeName = typeName;
	}

	public String getIcon() {
		return Icon;
	}

	public void setIcon(String icon) {
		this.Icon = icon;
	}

	public long getPosted() {
		return Posted;
	}

	public void setPosted(long posted) {
		this.Posted = posted;
	}

	public int getViewed() {
		return Viewed;
	}

	public void setViewed(int viewed) {
		this.Viewed = viewed;
	}
}
