package com.quadatro.carpooling.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car type id and name passed through a Parcel. As with CarBrands, the only constructor reads
 * from one.
 */
public class CarTypes implements Parcelable {
	/**
	 * Unique Car Type ID
	 */
	private int TypeId;
	/**
	 * Car Type name
	 */
	private String TypeName;
	/**
	 * @param parcel Data structure to hold TypeId and TypeName
	 */
	public CarTypes(Parcel parcel){
		TypeId = parcel.readInt();
		TypeName = parcel.readString();
	}
	
	/**
	 * @return Unique Car Type ID
	 */
	public int getTypeId(){
		return TypeId;
	}
	
	/**
	 * @return Car Type name
	 */
	public String getTypeName(){
		return TypeName;
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Int then string, matching the Parcel constructor value for value.
		dest.writeInt(TypeId);
		dest.writeString(TypeName);
	}
	public static final Parcelable.Creator<CarTypes> CREATOR = new Parcelable.Creator<CarTypes>() {
		@Override
		public CarTypes createFromParcel(Parcel source) {
			return new CarTypes(source);
		}
		@Override
		public CarTypes[] newArray(int size) {
			return new CarTypes[size];
		}
	};
}
