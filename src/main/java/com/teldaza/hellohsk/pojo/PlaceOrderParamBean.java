/*
 * Carries the parameters for placing or settling an order: payment method, card id, amounts, the
 * count of 汉币 exchanged and its money value, title, type and product code. Three constructors fill
 * different subsets, and the first one also stores email, product id, user id and language through
 * setters inherited from BaseReqBean. Any field a constructor skips keeps its default: hasCash
 * true, numbers zero, strings null. Only title, product, type and productCode have setters, so the
 * other order fields are fixed once built.
 */
package com.teldaza.hellohsk.pojo;

public class PlaceOrderParamBean extends BaseReqBean{
	/**
	 * Starts as true, so an object built by the first constructor, which never sets it, reports
	 * true from isHasCash.
	 */
	private boolean hasCash = true;
	private int payType;//支付方式
	private String cardId;//卡号
	private double actualAmount;//总价
	private String product;//产品id
	private long exchangeHSC;//汉币数
	private double exchangeAmount;//转换为金额
	private String title;//主题
	private double orderAmount;//订单总金额
	private String type;//类型
	private String productCode;//商品code
	
	/**
	 * Builds the request from user and product identity. payType, the amounts and title stay zero
	 * or null. productId goes into the inherited field, so product stays null.
	 */
	public PlaceOrderParamBean(String email, String productId, String language,
			String userID, String cardId, long exchangeHSC, String type,String productCode) {
		super();
		this.cardId = cardId;
		this.exchangeHSC = exchangeHSC;
		this.type = type;
		this.productCode = productCode;
		this.setEmail(email);
		this.setProductId(productId);
		this.setUserID(userID);
		this.setLanguage(language);
	}
	/**
	 * Sets the nine order fields but leaves type and productCode null, and does not set the
	 * inherited email, productId, userID or language.
	 */
	public PlaceOrderParamBean(boolean hasCash, int payType, String cardId,
			double actualAmount, String product, long exchangeHSC,
			double exchangeAmount, String title, double orderAmount) {
		super();
		this.hasCash = hasCash;
		this.payType = payType;
		this.cardId = cardId;
		this.actualAmount = actualAmount;
		this.product = product;
		this.exchangeHSC = exchangeHSC;
		this.exchangeAmount = exchangeAmount;
		this.title = title;
		this.orderAmount = orderAmount;
	}
	//订单结算参数
	public PlaceOrderParamBean(boolean hasCash, int payType, String cardId,
			double actualAmount, String product, long exchangeHSC,
			double exchangeAmount, String title, double orderAmount,String type,String productCode) {
		super();
		this.hasCash = hasCash;
		this.payType = payType;
		this.cardId = cardId;
		this.actualAmount = actualAmount;
		this.product = product;
		this.exchangeHSC = exchangeHSC;
		this.exchangeAmount = exchangeAmount;
		this.title = title;
		this.orderAmount = orderAmount;
		this.type = type;
		this.productCode = productCode;
	}
	public int getPayType() {
		return payType;
	}
	public String getCardId() {
		return cardId;
	}
	public double getActualAmount() {
		return actualAmount;
	}
	
	public double getOrderAmount() {
		return orderAmount;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}	
	public long getExchangeHSC() {
		return exchangeHSC;
	}
	public double getExchangeAmount() {
		return exchangeAmount;
	}
	public boolean isHasCash() {
		return hasCash;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getProductCode() {
		return productCode;
	}
	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}	
}
