/*
 * Response wrapper that adds an int Quantity to BaseBean; it reads 0 when never set.
 */
package com.teldaza.hellohsk.pojo;

public class MessageCountBean extends BaseBean {


	/**
	 * MessageCountBean extend BaseBean
	 */
	private static final long serialVersionUID = 1L;
	
	private int Quantity;

	public int getQuantity() {
		return Quantity;
	}

	public void setQuantity(int quantity) {
		Quantity = quantity;
	}
	
}
