/*
 * Holds one shipping option and is built only from a Parcel, which it reads in the same field
 * order that writeToParcel writes.
 */
package com.quadatro.viva.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class ShippingInfo implements Parcelable {

	public long shippingId;
	public int rank;
	/**
	 * The only constructor overwrites this default with the description read from the parcel.
	 */
	public String description = "Free Shippement";
	public double cost;
	public double surcharge = 0;
    public double discount = 0;
	
	public ShippingInfo(Parcel in){
		shippingId = in.readLong();
		description = in.readString();
		cost = in.readDouble();
		surcharge = in.readDouble();
        discount = in.readDouble();
		rank = in.readInt();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must stay identical to the Parcel constructor, with rank last on both sides.
		dest.writeLong(shippingId);
		dest.writeString(description);
		dest.writeDouble(cost);
		dest.writeDouble(surcharge);
		dest.writeDouble(discount);
		dest.writeInt(rank);
	}
	
	public static final Creator<ShippingInfo> CREATOR = new Creator<ShippingInfo>(){
		@Override
		public ShippingInfo createFromParcel(Parcel source) {
			return new ShippingInfo(source);
		}

		@Override
		public ShippingInfo[] newArray(int size) {
			return new ShippingInfo[size];
		}		
	};	
}
