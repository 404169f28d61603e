package com.quadatro.carpooling.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A brand id and name moved through a Parcel. The only constructor reads from a Parcel, so here
 * instances come from CREATOR.
 */
public class CarBrands implements Parcelable {
	/**
	 * Unique CarBrand ID
	 */
	private int BrandId;
	/**
	 * Car brand name which is encapsulated in object
	 */
	private String BrandName;
	/**
	 * Default constructor to create CarBrands object: 
	 * @param parcel : Data structure to hold BrandID and BrandName 
	 */
	public CarBrands(Parcel parcel){
		// Reads the int before the string, the order writeToParcel uses. Changing one side alone
		// swaps data between fields.
		BrandId = parcel.readInt();
		BrandName = parcel.readString();
	}
	/**
	 * Get unique CarBrand ID
	 * @return BrandID
	 */
	public int getBrandId(){
		return BrandId;
	}
	
	/**
	 * Get car brand name which is encapsulated in the object
	 * @return BrandName
	 */
	public String getBrandName(){
		return BrandName;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(BrandId);
		dest.writeString(BrandName);
	}
	
	public static final Parcelable.Creator<CarBrands> CREATOR = new Parcelable.Creator<CarBrands>() {
		
		@Override
		public CarBrands createFromParcel(Parcel source) {
			return new CarBrands(source);
		}
		
		@Override
		public CarBrands[] newArray(int size) {
			return new CarBrands[size];
		}
	};
	
}
