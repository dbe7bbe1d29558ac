/*
 * Groups a topic's list of replies with the topic's own like and reply strings. The list is stored
 * and returned as the same reference, so changes made through either side are shared.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class ReplieParent {
	private String Liked ;
	private String Replied ;
	private List<Replie> Replies;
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

	public List<Replie> getReplies() {
		return Replies;
	}

	public void setReplies(List<Replie> replies) {
		Replies = replies;
	}
	
}
