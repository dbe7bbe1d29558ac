/*
 * Describes one VIP purchase option: an id, a card id, a duration, full and discounted prices in
 * two currencies, a description, a date, a type, and item, function and identifier text. Price and
 * USD are strings, while DiscountedPrice is an int and DiscountedUSD a double. Nothing here
 * converts between these types or checks that the discounted price is below the full one.
 */
package com.teldaza.hellohsk.pojo;

public class VipBuy {
	private String Vid ;
	private String CardID ;
	/**
	 * Duration and Date are free strings that nothing here parses.
	 */
	private String Duration ;
	/**
	 * Holds whole numbers only, so a fractional discounted price cannot be stored here, unlike
	 * DiscountedUSD.
	 */
	private int DiscountedPrice ;
	private double DiscountedUSD ;
	private String Price ;
	private String USD ;
	private String Description ;
	private String Date ;
	private String Type ;
	
	/**
	 * Items, Functions and Identifier are plain strings with no structure enforced here.
	 */
	private String Items ;
	private String Functions ;
	private String Identifier ;
   
	public String getVid() {
		return Vid;
	}
	public void setVid(String vid) {
		Vid = vid;
	}
	public String getCardID() {
		return CardID;
	}
	public void setCardID(String cardID) {
		CardID = cardID;
	}
	
	public String getDuration() {
		return Duration;
	}
	public void setDuration(String duration) {
		Duration = duration;
	}
	public int getDiscountedPrice() {
		return DiscountedPrice;
	}
	public void setDiscountedPrice(int discountedPrice) {
		DiscountedPrice = discountedPrice;
	}
	public String getPrice() {
		return Price;
	}
	public void setPrice(String price) {
		Price = price;
	}
	public String getUSD() {
		return USD;
	}
	public void setUSD(String uSD) {
		USD = uSD;
	}
	public double getDiscountedUSD() {
		return DiscountedUSD;
	}
	public void setDiscountedUSD(double discountedUSD) {
		DiscountedUSD = discountedUSD;
	}
	
	public String getDescription() {
		return Description;
	}
	public void setDescription(String description) {
		Description = description;
	}
	
	
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getType() {
		return Type;
	}
	public void setType(String type) {
		Type = type;
	}
	public String getItems() {
		return Items;
	}
	public void setItems(String items) {
		Items = items;
	}
	public String getFunctions() {
		return Functions;
	}
	public void setFunctions(String functions) {
		Functions = functions;
	}
	public String getIdentifier() {
		return Identifier;
	}
	public void setIdentifier(String identifier) {
		Identifier = identifier;
	}
	
}
