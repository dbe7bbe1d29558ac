package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

/** One product of pay/product, e.g. a pack of essay corrections. */
public class Goods implements Serializable {
	private static final long serialVersionUID = 1L;
	private String CardID;
	private String Description;
	private double USD;

	public String getCardID() {
		return CardID;
	}

	public String getDescription() {
		return Description;
	}

	public double getUSD() {
		return USD;
	}
}
