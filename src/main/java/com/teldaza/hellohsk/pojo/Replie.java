/*
 * Holds one reply: its id, text, tag, avatar, picture and audio references, status, owner, like
 * and reply markers, and the reply it answers. No method checks or derives anything.
 */
package com.teldaza.hellohsk.pojo;

public class Replie {
	private String ReplyID;
	private String Content;
	private String Tag;
	private String TagName;
	private String Avatars;
	private String Picture;
	private String Audio;
	private String Status;
	private String Owner;
	/**
	 * Liked and Replied are held as strings. Any reading of them as a flag or a count is left to
	 * the code that uses them.
	 */
	private String Liked;
	private String Replied;
	private String ReplyTo;
	/**
	 * Posted and Duration are primitive longs that read 0 when never set. No unit is fixed for
	 * them here.
	 */
	private long Posted;
	private long Duration;
	/**
	 * playTime is a string kept apart from the numeric Duration, and nothing here keeps the two in
	 * step.
	 */
	private String playTime;
	/**
	 * perWidth is a plain int, set only through its setter and tied to no other field here.
	 */
	private int perWidth;
	public String getReplyID() {
		return ReplyID;
	}
	public void setReplyID(String replyID) {
		ReplyID = replyID;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getTag() {
		return Tag;
	}
	public void setTag(String tag) {
		Tag = tag;
	}
	public String getTagName() {
		return TagName;
	}
	public void setTagName(String tagName) {
		TagName = tagName;
	}
	public String getAvatars() {
		return Avatars;
	}
	public void setAvatars(String avatars) {
		Avatars = avatars;
	}
	public String getPicture() {
		return Picture;
	}
	public void setPicture(String picture) {
		Picture = picture;
	}
	public String getAudio() {
		return Audio;
	}
	public void setAudio(String audio) {
		Audio = audio;
	}
	public String getStatus() {
		return Status;
	}
	public void setStatus(String status) {
		Status = status;
	}
	public String getOwner() {
		return Owner;
	}
	public void setOwner(String owner) {
		Owner = owner;
	}
	public String getLiked() {
		return Liked;
	}
	public void setLiked(String liked) {
		Liked = liked;
	}
	public String getReplied() {
		return Replied;
	}
	public void setReplied(String replied) {
		Replied = replied;
	}
	public String getReplyTo() {
		return ReplyTo;
	}
	public void setReplyTo(String replyTo) {
		ReplyTo = replyTo;
	}
	public long getPosted() {
		return Posted;
	}
	public void setPosted(long posted) {
		Posted = posted;
	}
	public long getDuration() {
		return Duration;
	}
	public void setDuration(long duration) {
		Duration = duration;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public int getPerWidth() {
		return perWidth;
	}
	public void setPerWidth(int perWidth) {
		this.perWidth = perWidth;
	}
	
}
