package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

/**
 * Holds one practice topic: oid, type, typeAlias, title, referAnswer, reviews, a choices string
 * and a TopicBody. ContentFragmentFactory runs Integer.parseInt on type to choose the page
 * fragment, so type must hold digits; a null or non-numeric value makes that call throw.
 * PyxhzTopic, WcjzTopic and XdwTopic extend it, and because it is Serializable it travels in a
 * Bundle under the key TOPIC.
 */
public class Topic implements Serializable {
	private static final long serialVersionUID = 1L;
	private String oid;
	private String type;
	private String typeAlias;
	private String title;
	private String referAnswer;
	private String reviews;
	private String choices;
	private TopicBody topicBody;

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypeAlias() {
		return typeAlias;
	}

	public void setTypeAlias(String typeAlias) {
		this.typeAlias = typeAlias;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getReferAnswer() {
		return referAnswer;
	}

	public void setReferAnswer(String referAnswer) {
		this.referAnswer = referAnswer;
	}

	public String getReviews() {
		return reviews;
	}

	public void setReviews(String reviews) {
		this.reviews = reviews;
	}

	public String getChoices() {
		return choices;
	}

	public void setChoices(String choices) {
		this.choices = choices;
	}

	public TopicBody getTopicBody() {
		return topicBody;
	}

	public void setTopicBody(TopicBody topicBody) {
		this.topicBody = topicBody;
	}
}
