/*
 * Reports the outcome of a help request on a topic: a status flag, a card id, a USD price and a
 * remaining count, beside BaseBean's fields.
 */
package com.teldaza.hellohsk.pojo;

public class TopicHelpResult extends BaseBean{
	private static final long serialVersionUID = 1L;
	
	private String topicId;
	/**
	 * A primitive boolean, so it reads false when never set.
	 */
	private boolean Status;
	private String CardID;
	private double USDPrice;
	/**
	 * An int that defaults to zero, so an unset value reads the same as nothing remaining.
	 */
	private int Remain;
	public boolean isStatus() {
		return Status;
	}
	public void setStatus(boolean status) {
		Status = status;
	}	
	public String getTopicId() {
		return topicId;
	}
	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}
	public String getCardID() {
		return CardID;
	}
	public void setCardID(String cardID) {
		CardID = cardID;
	}
	public int getRemain() {
		return Remain;
	}
	public void setRemain(int remain) {
		Remain = remain;
	}
	public double getUSDPrice() {
		return USDPrice;
	}
	public void setUSDPrice(double uSDPrice) {
		USDPrice = uSDPrice;
	}

}
