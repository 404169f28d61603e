package com.quadatro.carpooling.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A trip offer passed between Android components through a Parcel. writeToParcel, readFromParcel
 * and the Parcel constructor must share one fixed order of values.
 */
public class Trip implements Parcelable {
	/**
	 * @uml.property  name="TripId"
	 */
	private transient int TripId;
	/**
	 * @uml.property  name="FrirstName"
	 */
	private transient String FrirstName;
	/**
	 * @uml.property  name="LastName"
	 */
	private transient String LastName;
	/**
	 * @uml.property  name="MobileNumber"
	 */
	private transient String MobileNumber;
	/**
	 * @uml.property  name="CarId"
	 */
	private int CarId;
	/**
	 * @uml.property  name="CarBrand"
	 */
	private transient int CarBrand;
	/**
	 * @uml.property  name="CarType"
	 */
	private transient int CarType;
	/**
	 * @uml.property  name="CarColor"
	 */
	private transient String CarColor;
	/**
	 * @uml.property  name="TripStartDate"
	 */
	private String TripStartDate;
	/**
	 * @uml.property  name="TripEndDate"
	 */
	private String TripEndDate;
	/**
	 * @uml.property  name="SourceAddress"
	 */
	private String SourceAddress;
	/**
	 * @uml.property  name="SourceLongitude"
	 */
	private String SourceLongitude;
	/**
	 * @uml.property  name="SourceLatitude"
	 */
	private String SourceLatitude;
	/**
	 * @uml.property  name="DestinationAddress"
	 */
	private String DestinationAddress;
	/**
	 * @uml.property  name="DestinationLongitude"
	 */
	private String DestinationLongitude;
	/**
	 * @uml.property  name="DestinationLatitude"
	 */
	private String DestinationLatitude;
	/**
	 * @uml.property  name="Distance"
	 */
	private double Distance;
	/**
	 * @uml.property  name="AvailableSeats"
	 */
	private int AvailableSeats;
	
	
	/**
	 * Creates empty object
	 */
	public Trip() {
		
	}
	
	
	/**
	 * Getter of the property <tt>AvailableSeats</tt>
	 * @return
	 * @uml.property  name="AvailableSeats"
	 */
	public int getAvailableSeats() {
		return AvailableSeats;
	}
	
	/**
	 * Getter of the property <tt>CarBrand</tt>
	 * @return
	 * @uml.property  name="CarBrand"
	 */
	public int getCarBrand() {
		return CarBrand;
	}
	/**
	 * Getter of the property <tt>CarColor</tt>
	 * @return
	 * @uml.property  name="CarColor"
	 */
	public String getCarColor() {
		return CarColor;
	}
	/**
	 * Getter of the property <tt>CarId</tt>
	 * @return
	 * @uml.property  name="CarId"
	 */
	public int getCarId() {
		return CarId;
	}
	/**
	 * Getter of the property <tt>CarType</tt>
	 * @return
	 * @uml.property  name="CarType"
	 */
	public int getCarType() {
		return CarType;
	}
	/**
	 * Getter of the property <tt>DestinationAddress</tt>
	 * @return
	 * @uml.property  name="DestinationAddress"
	 */
	public String getDestinationAddress() {
		return DestinationAddress;
	}
	/**
	 * Getter of the property <tt>DestinationLatitude</tt>
	 * @return
	 * @uml.property  name="DestinationLatitude"
	 */
	public String getDestinationLatitude() {
		return DestinationLatitude;
	}
	/**
	 * Getter of the property <tt>DestinationLongitude</tt>
	 * @return
	 * @uml.property  name="DestinationLongitude"
	 */
	public String getDestinationLongitude() {
		return DestinationLongitude;
	}
	/**
	 * Getter of the property <tt>Distance</tt>
	 * @return
	 * @uml.property  name="Distance"
	 */
	public double getDistance() {
		return Distance;
	}
	/**
	 * Getter of the property <tt>FrirstName</tt>
	 * @return
	 * @uml.property  name="FrirstName"
	 */
	public String getFrirstName() {
		return FrirstName;
	}
	/**
	 * Getter of the property <tt>LastName</tt>
	 * @return
	 * @uml.property  name="LastName"
	 */
	public String getLastName() {
		return LastName;
	}
	/**
	 * Getter of the property <tt>MobileNumber</tt>
	 * @return
	 * @uml.property  name="MobileNumber"
	 */
	public String getMobileNumber() {
		return MobileNumber;
	}
	/**
	 * Getter of the property <tt>SourceAddress</tt>
	 * @return
	 * @uml.property  name="SourceAddress"
	 */
	public String getSourceAddress() {
		return SourceAddress;
	}
	/**
	 * Getter of the property <tt>SourceLatitude</tt>
	 * @return
	 * @uml.property  name="SourceLatitude"
	 */
	public String getSourceLatitude() {
		return SourceLatitude;
	}
	/**
	 * Getter of the property <tt>SourceLongitude</tt>
	 * @return
	 * @uml.property  name="SourceLongitude"
	 */
	public String getSourceLongitude() {
		return SourceLongitude;
	}
	/**
	 * Getter of the property <tt>TripEndDate</tt>
	 * @return
	 * @uml.property  name="TripEndDate"
	 */
	public String getTripEndDate() {
		return TripEndDate;
	}
	/**
	 * Getter of the property <tt>TripId</tt>
	 * @return
	 * @uml.property  name="TripId"
	 */
	public int getTripId() {
		return TripId;
	}
	/**
	 * Getter of the property <tt>TripStartDate</tt>
	 * @return
	 * @uml.property  name="TripStartDate"
	 */
	public String getTripStartDate() {
		return TripStartDate;
	}
	/**
	 * Refills an existing Trip in the same order as the Parcel constructor. A field added to
	 * writeToParcel must be added here and there, or every later read is shifted.
	 */
	public void readFromParcel(Parcel in) {
		// TripId and CarId come before the names, and the names come before CarBrand and CarType.
		// Reads follow this interleaving, not the declaration order of the fields.
		TripId = in.readInt();
		CarId = in.readInt();
		FrirstName = in.readString();
		LastName = in.readString();
		MobileNumber = in.readString();
		CarBrand = in.readInt();
		CarType = in.readInt();
		CarColor = in.readString();
		TripStartDate = in.readString();
		TripEndDate = in.readString();
		SourceAddress = in.readString();
		SourceLongitude = in.readString();
		SourceLatitude = in.readString();
		DestinationAddress = in.readString();
		DestinationLongitude = in.readString();
		DestinationLatitude = in.readString();
		// The double is second to last. Reading it with readInt would misalign AvailableSeats.
		Distance = in.readDouble();
		AvailableSeats = in.readInt();
		
		
	}
	/**
	 * Setter of the property <tt>AvailableSeats</tt>
	 * @param availableSeats  the availableSeats to set.
	 * @uml.property  name="AvailableSeats"
	 */
	public void setAvailableSeats(int availableSeats) {
		AvailableSeats = availableSeats;
	}

	/**
	 * Setter of the property <tt>CarBrand</tt>
	 * @param carBrand  the carBrand to set.
	 * @uml.property  name="CarBrand"
	 */
	public void setCarBrand(int carBrand) {
		CarBrand = carBrand;
	}

	/**
	 * Setter of the property <tt>CarColor</tt>
	 * @param carColor  the carColor to set.
	 * @uml.property  name="CarColor"
	 */
	public void setCarColor(String carColor) {
		CarColor = carColor;
	}

	/**
	 * Setter of the property <tt>CarId</tt>
	 * @param carId  the carId to set.
	 * @uml.property  name="CarId"
	 */
	public void setCarId(int carId) {
		CarId = carId;
	}

	/**
	 * Setter of the property <tt>CarType</tt>
	 * @param carType  the carType to set.
	 * @uml.property  name="CarType"
	 */
	public void setCarType(int carType) {
		CarType = carType;
	}

	/**
	 * Setter of the property <tt>DestinationAddress</tt>
	 * @param destinationAddress  the destinationAddress to set.
	 * @uml.property  name="DestinationAddress"
	 */
	public void setDestinationAddress(String destinationAddress) {
		DestinationAddress = destinationAddress;
	}

	/**
	 * Setter of the property <tt>DestinationLatitude</tt>
	 * @param destinationLatitude  the destinationLatitude to set.
	 * @uml.property  name="DestinationLatitude"
	 */
	public void setDestinationLatitude(String destinationLatitude) {
		DestinationLatitude = destinationLatitude;
	}

	/**
	 * Setter of the property <tt>DestinationLongitude</tt>
	 * @param destinationLongitude  the destinationLongitude to set.
	 * @uml.property  name="DestinationLongitude"
	 */
	public void setDestinationLongitude(String destinationLongitude) {
		DestinationLongitude = destinationLongitude;
	}

	/**
	 * Setter of the property <tt>Distance</tt>
	 * @param distance  the distance to set.
	 * @uml.property  name="Distance"
	 */
	public void setDistance(double distance) {
		Distance = distance;
	}

	/**
	 * Setter of the property <tt>FrirstName</tt>
	 * @param frirstName  the frirstName to set.
	 * @uml.property  name="FrirstName"
	 */
	public void setFrirstName(String frirstName) {
		FrirstName = frirstName;
	}

	/**
	 * Setter of the property <tt>LastName</tt>
	 * @param lastName  the lastName to set.
	 * @uml.property  name="LastName"
	 */
	public void setLastName(String lastName) {
		LastName = lastName;
	}

	/**
	 * Setter of the property <tt>MobileNumber</tt>
	 * @param mobileNumber  the mobileNumber to set.
	 * @uml.property  name="MobileNumber"
	 */
	public void setMobileNumber(String mobileNumber) {
		MobileNumber = mobileNumber;
	}

	/**
	 * Setter of the property <tt>SourceAddress</tt>
	 * @param sourceAddress  the sourceAddress to set.
	 * @uml.property  name="SourceAddress"
	 */
	public void setSourceAddress(String sourceAddress) {
		SourceAddress = sourceAddress;
	}

	/**
	 * Setter of the property <tt>SourceLatitude</tt>
	 * @param sourceLatitude  the sourceLatitude to set.
	 * @uml.property  name="SourceLatitude"
	 */
	public void setSourceLatitude(String sourceLatitude) {
		SourceLatitude = sourceLatitude;
	}

	/**
	 * Setter of the property <tt>SourceLongitude</tt>
	 * @param sourceLongitude  the sourceLongitude to set.
	 * @uml.property  name="SourceLongitude"
	 */
	public void setSourceLongitude(String sourceLongitude) {
		SourceLongitude = sourceLongitude;
	}

	/**
	 * Setter of the property <tt>TripEndDate</tt>
	 * @param tripEndDate  the tripEndDate to set.
	 * @uml.property  name="TripEndDate"
	 */
	public void setTripEndDate(String tripEndDate) {
		TripEndDate = tripEndDate;
	}

	/**
	 * Setter of the property <tt>TripId</tt>
	 * @param tripId  the tripId to set.
	 * @uml.property  name="TripId"
	 */
	public void setTripId(int tripId) {
		TripId = tripId;
	}

	/**
	 * Setter of the property <tt>TripStartDate</tt>
	 * @param tripStartDate  the tripStartDate to set.
	 * @uml.property  name="TripStartDate"
	 */
	public void setTripStartDate(String tripStartDate) {
		TripStartDate = tripStartDate;
	}

	/**
	 * No file descriptors are written, so no content flags are reported.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Layout: two ints, three strings, two ints, nine strings, a double, an int, 18 values in
		// all. For example, an extra readString after MobileNumber would consume CarBrand's int
		// and shift all later fields.
		dest.writeInt(TripId);
		dest.writeInt(CarId);
		// Null strings are allowed and come back as null from readString.
		dest.writeString(FrirstName);
		dest.writeString(LastName);
		dest.writeString(MobileNumber);
		dest.writeInt(CarBrand);
		dest.writeInt(CarType);
		dest.writeString(CarColor);
		dest.writeString(TripStartDate);
		dest.writeString(TripEndDate);
		dest.writeString(SourceAddress);
		dest.writeString(SourceLongitude);
		dest.writeString(SourceLatitude);
		dest.writeString(DestinationAddress);
		dest.writeString(DestinationLongitude);
		dest.writeString(DestinationLatitude);
		dest.writeDouble(Distance);
		dest.writeInt(AvailableSeats);
	}
	/**
	 * Android finds this public static CREATOR field to rebuild Trip objects and arrays.
	 */
	public static final Parcelable.Creator<Trip> CREATOR = new Parcelable.Creator<Trip>() {
		public Trip createFromParcel(Parcel in) {
			
			return new Trip(in);
		}
		// Only allocates the array. Slots start as null.
		public Trip[] newArray(int size) {
			return new Trip[size];
		}
	};
	
	/**
	 * create object from <code>Parcel</code>
	 * 
	 * @param in
	 */
	public Trip(Parcel in) {
		// Must mirror writeToParcel value by value. The Parcel holds no field names, so a mismatch
		// moves data into the wrong fields without error.
		TripId = in.readInt();
		CarId = in.readInt();
		FrirstName = in.readString();
		LastName = in.readString();
		MobileNumber = in.readString();
		CarBrand = in.readInt();
		CarType = in.readInt();
		CarColor = in.readString();
		TripStartDate = in.readString();
		TripEndDate = in.readString();
		SourceAddress = in.readString();
		SourceLongitude = in.readString();
		SourceLatitude = in.readString();
		DestinationAddress = in.readString();
		DestinationLongitude = in.readString();
		DestinationLatitude = in.readString();
		Distance = in.readDouble();
		AvailableSeats = in.readInt();
	}
}
