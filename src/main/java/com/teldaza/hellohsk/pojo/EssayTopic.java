/*
 * Composite question: a Topic whose parts are ChoiceTopic sub-questions, each of which holds its
 * own option list.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class EssayTopic extends Topic {
	private static final long serialVersionUID = 1L;
	// *********************************组合题型*********************************

	private List<ChoiceTopic> choiceTopicList;

	public List<ChoiceTopic> getChoiceTopicList() {
		return choiceTopicList;
	}

	public void setChoiceTopicList(List<ChoiceTopic> choiceTopicList) {
		this.choiceTopicList = choiceTopicList;
	}

}
