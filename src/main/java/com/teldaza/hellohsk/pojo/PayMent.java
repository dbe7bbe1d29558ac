/*
 * Holds one payment order: order ids and type, currency and Price, CardId, HsNum, Product and
 * ProductCode, an int Hsc with its HscPrice, an ActualAmount, a TimeStamp and the UserID. It is
 * Serializable, so it can be passed whole as a Serializable extra. Amounts are doubles and are
 * returned exactly as stored, with no rounding, so a caller that adds 0.1 and 0.2 gets
 * 0.30000000000000004. Numeric fields start at 0 and strings start at null.
 */
package com.teldaza.hellohsk.pojo;

import java.io.Serializable;

public class PayMent implements Serializable {
	private static final long serialVersionUID = 1L;
	private String OrderID;
	private String OrderType;
	private String Currency;
	/**
	 * Price, HscPrice and ActualAmount are set independently, and nothing here derives one from
	 * the others.
	 */
	private double Price;
	private String TypeOrderID;
	private String CardId;
	private String HsNum;
	private String Product;
	private int Hsc;
	private double HscPrice;
	private double ActualAmount;
	/**
	 * A long, but this class sets no unit or time base for it.
	 */
	private long TimeStamp;
	private String UserID;
	private String ProductCode;

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		this.OrderID = orderID;
	}

	public String getOrderType() {
		return OrderType;
	}

	public void setOrderType(String orderType) {
		this.OrderType = orderType;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		this.Currency = currency;
	}

	public double getPrice() {
		return Price;
	}

	public void setPrice(double price) {
		this.Price = price;
	}

	public String getTypeOrderID() {
		return TypeOrderID;
	}

	public void setTypeOrderID(String typeOrderID) {
		this.TypeOrderID = typeOrderID;
	}

	public String getCardId() {
		return CardId;
	}

	public void setCardId(String cardId) {
		this.CardId = cardId;
	}

	public String getHsNum() {
		return HsNum;
	}

	public void setHsNum(String hsNum) {
		this.HsNum = hsNum;
	}

	public String getProduct() {
		return Product;
	}

	public void setProduct(String product) {
		this.Product = product;
	}

	public int getHsc() {
		return Hsc;
	}

	public void setHsc(int hsc) {
		this.Hsc = hsc;
	}

	public double getHscPrice() {
		return HscPrice;
	}

	public void setHscPrice(double hscPrice) {
		this.HscPrice = hscPrice;
	}

	public double getActualAmount() {
		return ActualAmount;
	}

	public void setActualAmount(double actualAmount) {
		this.ActualAmount = actualAmount;
	}

	public long getTimeStamp() {
		return TimeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.TimeStamp = timeStamp;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		this.UserID = userID;
	}

	public String getProductCode() {
		return ProductCode;
	}

	public void setProductCode(String productCode) {
		this.ProductCode = productCode;
	}
}
