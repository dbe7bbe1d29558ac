/*
 * A Topic subtype that adds a list of ChoiceTopic options. The list is stored and returned by
 * reference, with no copy and no null check.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class SingleTopic extends Topic{

	private static final long serialVersionUID = 1L;
	private List<ChoiceTopic> choiceTopicList;
	public List<ChoiceTopic> getChoiceTopicList() {
		return choiceTopicList;
	}

	public void setChoiceTopicList(List<ChoiceTopic> choiceTopicList) {
		this.choiceTopicList = choiceTopicList;
	}
}
