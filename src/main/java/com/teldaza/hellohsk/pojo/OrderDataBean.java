/*
 * Order record that can cross Android component boundaries as a Parcelable. Besides server-style
 * values (ids, product, status code, currencies, amounts, HSC, creation time), it carries display
 * values: time, statusName, orderType and a styled holdStr. writeToParcel and readFromParcel
 * handle the same 17 values in the same order, and CREATOR builds each instance through the Parcel
 * constructor. A field added to one of these methods must go at the same position in the other.
 */
package com.teldaza.hellohsk.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;
import android.text.TextUtils;

public class OrderDataBean implements Parcelable {
	private String OrderID;
	private String ProductName;
	private String Product;
	private String productCode;

	public String getProductCode() {
		return productCode;
	}

	public void setProductCode(String productCode) {
		this.productCode = productCode;
	}

	private int StatusCode;
	private String CardID;
	private String Currency;
	private String PayCurrency;
	private String TypeOrderID;
	/**
	 * Amounts are doubles, so values such as 0.1 are not exact and are best rounded for display.
	 */
	private double Amount;
	private double PayAmount;
	private double DeductAmount;
	private long HSC;
	private long CreateTime;
	private String time;
	private String statusName;
	private String orderType;
	/**
	 * A SpannableString keeps styling spans; it is parcelled through TextUtils rather than
	 * writeString so the spans go along with the text.
	 */
	private SpannableString holdStr;

	public String getOrderID() {
		return OrderID;
	}

	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public int getStatusCode() {
		return StatusCode;
	}

	public void setStatusCode(int statusCode) {
		StatusCode = statusCode;
	}

	public String getCardID() {
		return CardID;
	}

	public void setCardID(String cardID) {
		CardID = cardID;
	}

	public String getCurrency() {
		return Currency;
	}

	public void setCurrency(String currency) {
		Currency = currency;
	}

	public String getPayCurrency() {
		return PayCurrency;
	}

	public void setPayCurrency(String payCurrency) {
		PayCurrency = payCurrency;
	}

	public double getAmount() {
		return Amount;
	}

	public void setAmount(double amount) {
		Amount = amount;
	}

	public double getPayAmount() {
		return PayAmount;
	}

	public void setPayAmount(double payAmount) {
		PayAmount = payAmount;
	}

	public double getDeductAmount() {
		return DeductAmount;
	}

	public void setDeductAmount(double deductAmount) {
		DeductAmount = deductAmount;
	}

	public long getHSC() {
		return HSC;
	}

	public void setHSC(long hSC) {
		HSC = hSC;
	}

	public long getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(long createTime) {
		CreateTime = createTime;
	}

	public String getStatusName() {
		return statusName;
	}

	public void setStatusName(String statusName) {
		this.statusName = statusName;
	}

	public String getTypeOrderID() {
		return TypeOrderID;
	}

	public void setTypeOrderID(String typeOrderID) {
		TypeOrderID = typeOrderID;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public SpannableString getHoldStr() {
		return holdStr;
	}

	public void setHoldStr(SpannableString holdStr) {
		this.holdStr = holdStr;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	public String getProduct() {
		return Product;
	}

	public void setProduct(String product) {
		Product = product;
	}

	/**
	 * The framework looks this up under the name CREATOR; it delegates to the Parcel constructor,
	 * so the read logic lives in readFromParcel alone.
	 */
	public final static Parcelable.Creator<OrderDataBean> CREATOR = new Parcelable.Creator<OrderDataBean>() {

		@Override
		public OrderDataBean createFromParcel(Parcel in) {
			return new OrderDataBean(in);
		}

		@Override
		public OrderDataBean[] newArray(int size) {
			return new OrderDataBean[size];
		}
	};

	/**
	 * Reads must match writeToParcel exactly; Parcel values carry no names, so one misplaced read
	 * shifts every later field.
	 */
	private void readFromParcel(Parcel in) {
		OrderID = in.readString();
		ProductName = in.readString();
		StatusCode = in.readInt();
		CardID = in.readString();
		Currency = in.readString();
		PayCurrency = in.readString();
		Amount = in.readDouble();
		PayAmount = in.readDouble();
		DeductAmount = in.readDouble();
		HSC = in.readLong();
		CreateTime = in.readLong();
		time = in.readString();
		TypeOrderID = in.readString();
		// CHAR_SEQUENCE_CREATOR rebuilds the CharSequence that TextUtils.writeToParcel wrote, and
		// the result is cast to SpannableString to fit the field.
		holdStr = (SpannableString) TextUtils.CHAR_SEQUENCE_CREATOR
				.createFromParcel(in);
		orderType = in.readString();
		Product = in.readString();
		statusName = in.readString();
	}

	@Override
	public int describeContents() {
		// 0 because no file descriptors are among the written values.
		return 0;
	}

	public OrderDataBean(Parcel in) {
		readFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(OrderID);
		dest.writeString(ProductName);
		dest.writeInt(StatusCode);
		dest.writeString(CardID);
		dest.writeString(Currency);
		dest.writeString(PayCurrency);
		dest.writeDouble(Amount);
		dest.writeDouble(PayAmount);
		dest.writeDouble(DeductAmount);
		dest.writeLong(HSC);
		dest.writeLong(CreateTime);
		dest.writeString(time);
		dest.writeString(TypeOrderID);
		// Writes holdStr with its spans in the slot between TypeOrderID and orderType, matching
		// the read side.
		TextUtils.writeToParcel(holdStr, dest, flags);
		dest.writeString(orderType);
		dest.writeString(Product);
		dest.writeString(statusName);
	}

	/**
	 * No-argument constructor that leaves every field at its default, for filling through setters.
	 */
	public OrderDataBean() {
		super();
	}

}
