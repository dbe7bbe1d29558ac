/*
 * Community board category (id, icon, title, quantity, weight) that can travel through an Android
 * Parcel. writeToParcel writes long, String, String, int, int in that order, and both CREATOR and
 * the Parcel constructor read the values back in that same order. Any added field must therefore
 * be written and read at the same position in all three places.
 */
package com.teldaza.hellohsk.pojo;

import android.os.Parcel;
import android.os.Parcelable;

public class CommunityCategory implements Parcelable{

	private long BoardID;
	private String Icon;
	private String Title;
	private int Quantity;
	private int Weight;
	
	public long getBoardID() {
		return BoardID;
	}
	public void setBoardID(long boardID) {
		BoardID = boardID;
	}
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String icon) {
		Icon = icon;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public int getQuantity() {
		return Quantity;
	}
	public void setQuantity(int quantity) {
		Quantity = quantity;
	}
	public int getWeight() {
		return Weight;
	}
	public void setWeight(int weight) {
		Weight = weight;
	}
	
	/**
	 * The framework finds this under the name CREATOR when unparcelling; it rebuilds the object
	 * through the setters instead of the Parcel constructor.
	 */
	public static final Parcelable.Creator<CommunityCategory> CREATOR = new Parcelable.Creator(){

		@Override
		public Object createFromParcel(Parcel source) {
			CommunityCategory checkPoint = new CommunityCategory();
			checkPoint.setBoardID(source.readLong());
			checkPoint.setIcon(source.readString());
			checkPoint.setTitle(source.readString());
			checkPoint.setQuantity(source.readInt());
			checkPoint.setWeight(source.readInt());
			return checkPoint;
		}

		@Override
		public Object[] newArray(int size) {
			// Returns a real CommunityCategory array, so callers get the right runtime element
			// type.
			return new CommunityCategory[size];
		}
		
		
	};
	
	public static Parcelable.Creator<CommunityCategory> getCreator() {
		return CREATOR;
	}
	
	public CommunityCategory(Parcel in) {
		readFromParcel(in);
	}
	public CommunityCategory(){}
	
	@Override
	public int describeContents() {
		// 0 because no file descriptors are written.
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(BoardID);
		dest.writeString(Icon);
		dest.writeString(Title);
		dest.writeInt(Quantity);
		dest.writeInt(Weight);
		
	}
	
	/**
	 * Must mirror the write order in writeToParcel; one read out of place misaligns every value
	 * after it.
	 */
	private void readFromParcel(Parcel in) {
		BoardID = in.readLong();
		Icon = in.readString();
		Title = in.readString();
		Quantity = in.readInt();
		Weight = in.readInt();
	}
}
