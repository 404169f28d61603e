package com.quadatro.carpooling.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A color id and name that can be built directly or rebuilt from a Parcel.
 */
public class CarColors implements Parcelable {
	
	/**
	 * Unique Car Color ID
	 */
	private int ColorId;
	/**
	 * Name of the Color
	 */
	private String ColorName;
	/**
	 * Default constructor for CarColor object
	 * @param ColorId Unique ID of the color
	 * @param ColorName Color name
	 */
	public CarColors(int ColorId, String ColorName){
		this.ColorId = ColorId; 
		this.ColorName = ColorName;
	}
	
	/**
	 * @return Unique Car Color ID
	 */
	public int getColorId(){
		return ColorId;
	}
	
	/**
	 * @return Name of the Color
	 */
	public String getColorName(){
		return ColorName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the id before the name. The Parcel constructor reads in this order, and changing
		// only one side misplaces both values.
		dest.writeInt(ColorId);
		dest.writeString(ColorName);
	}
	/**
	 * @param parcel : Data structure to hold ColorID and ColorName 
	 */
	public CarColors(Parcel parcel){
		ColorId = parcel.readInt();		
		ColorName = parcel.readString();
	}
	
	public static final Parcelable.Creator<CarColors> CREATOR = new Parcelable.Creator<CarColors>() {
			
			@Override
			public CarColors createFromParcel(Parcel source) {
				return new CarColors(source);
			}
	
			@Override
			public CarColors[] newArray(int size) {
				return new CarColors[size];
			}
		};
		
}
