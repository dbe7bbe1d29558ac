/*
 * Choice-type question: a Topic that carries its list of TopicItem answer options through a plain
 * getter and setter.
 */
package com.teldaza.hellohsk.pojo;

import java.util.List;

public class ChoiceTopic extends Topic{
	/** ************************* 选择题型 ********************************** */
	private static final long serialVersionUID = 1L;
	private List<TopicItem> choiceItems;

	public List<TopicItem> getChoiceItems() {
		return choiceItems;
	}

	public void setChoiceItems(List<TopicItem> choiceItems) {
		this.choiceItems = choiceItems;
	}

	
}
