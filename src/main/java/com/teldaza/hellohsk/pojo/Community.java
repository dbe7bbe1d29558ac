/*
 * Serializable record of one community post: board and topic ids, tag, title, summary, media
 * strings, counters, owner, posting time, praise flag, body text and replies. It also carries
 * Duration, perWidth and playTime, which the accessors only store and return; nothing here
 * computes them. Liked and Replied are Strings, while Status is an int and Posted a long. Because
 * Replies holds Replie objects, Java serialization of a Community with replies also needs each
 * Replie to be serializable.
 */
package com.teldaza.hellohsk.pojo;

import java.io.Serializable;
import java.util.List;

public class Community implements Serializable{

	/**
	 * Fixed serial version; changing it makes copies serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = -1055295966349890510L;
    
	private String BoardID;
	private String TopicID;
	private String Tag;
	private String TagName;
	private String Title;
	private String Summary;
	private String Picture;
	private String Audio;
	private String Avatars;
	private int Status;
    private String Liked;
    private String Replied;
	private String Owner;
	private long Posted;
	private boolean Praised;  //是否点赞
	private String Content;
	/**
	 * Stays null until set, and getReplies returns this same list object, so callers that change
	 * it change the post.
	 */
	private List<Replie> Replies;
	
	/**
	 * A long that the setter stores unchanged; no unit conversion happens here.
	 */
	private long Duration; //语音播放的时长
	/**
	 * An int that is only stored and returned; this class never derives it from Duration.
	 */
	private int perWidth;
	/**
	 * Held as a String, independent of Duration; setting one does not update the other.
	 */
	private String playTime; //播放时间
	public String getBoardID() {
		return BoardID;
	}
	public void setBoardID(String boardID) {
		BoardID = boardID;
	}
	
	public String getTopicID() {
		return TopicID;
	}
	public void setTopicID(String topicID) {
		TopicID = topicID;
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
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getSummary() {
		return Summary;
	}
	public void setSummary(String summary) {
		Summary = summary;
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
	
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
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
	public long getPosted() {
		return Posted;
	}
	public void setPosted(long posted) {
		Posted = posted;
	}
	public List<Replie> getReplies() {
		return Replies;
	}
	public void setReplies(List<Replie> replies) {
		Replies = replies;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String content) {
		Content = content;
	}
	public String getAvatars() {
		return Avatars;
	}
	public void setAvatars(String avatars) {
		Avatars = avatars;
	}
    public boolean isPraised() {
		return Praised;
	}
	public void setPraised(boolean praised) {
		Praised = praised;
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
