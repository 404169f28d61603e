package com.quadatro.carpooling.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries one car and its driver between Android components through a Parcel. The Parcel stores
 * values in a fixed order, so writeToParcel, readFromParcel and the Parcel constructor must keep
 * exactly the same sequence.
 */
public class Car implements Parcelable {
	/**
	 * //the car database id
	 * @return int
	 * @uml.property  name="CasaId"
	 */
	private int CasaId;
	/**
	 * The unique database ID for Viva Mobile user and used for login
	 * @return long
	 * @uml.property  name="VivaUserId"
	 */
	private long VivaUserId;
	/**
	 * TaxiFirstName
	 * @uml.property  name="TaxiFirstName"
	 */
	private String TaxiFirstName;
	/**
	 * Drivers last name.
	 * @return String
	 * @uml.property  name="TaxiLastName"
	 */
	private String TaxiLastName;
	/**
	 * Drivers mobile number.
	 * @return String
	 * @uml.property  name="TaxiMobileNumber"
	 */
	private String TaxiMobileNumber;
	/**
	 * Car plate number
	 * @return String
	 * @uml.property  name="CarPlateNumber"
	 */
	private String CarPlateNumber;
	/**
	 * Car brand ID
	 * @return int
	 * @uml.property  name="CarBrandId"
	 */
	private int CarBrandId;
	/**
	 * Car type ID
	 * @return int
	 * @uml.property  name="CarTypeId"
	 */
	private int CarTypeId;
	/**
	 * Car color
	 * @return String
	 * @uml.property  name="CarColor"
	 */
	private String CarColor;
	/**
	 * Is the car a taxi carrying VIP passengers. 
	 * The value of this flag can be retrieved using car object.
	 * 1 = VIP car
	 * 0 = not VIP car.
	 * @return int
	 * @uml.property  name="IsTaxi"
	 */
	private int IsTaxi;
	/**
	 * If this car type is a taxi this int will hold a number of maximum seats in the car
	 * @return int
	 * @uml.property  name="MaxSeatsNumber"
	 */
	private int MaxSeatsNumber;
	/**
	 * Creates empty object
	 */
	public Car() {
		
	}
	
	/**
	 * Getter of the property <tt>CarBrandId</tt>
	 * @return  Returns the carBrandId.
	 * @uml.property  name="CarBrandId"
	 */
	public int getCarBrandId() {
		return CarBrandId;
	}
	/**
	 * @return
	 * @uml.property  name="CarColor"
	 */
	public String getCarColor() {
		return CarColor;
	}
	/**
	 * @return
	 * @uml.property  name="CarPlateNumber"
	 */
	public String getCarPlateNumber() {
		return CarPlateNumber;
	}
	/**
	 * @return
	 * @uml.property  name="CarTypeId"
	 */
	public int getCarTypeId() {
		return CarTypeId;
	}
	/**
	 * @return
	 * @uml.property  name="CasaId"
	 */
	public int getCasaId() {
		return CasaId;
	}
	/**
	 * @return
	 * @uml.property  name="IsTaxi"
	 */
	public int getIsTaxi() {
		return IsTaxi;
	}
	/**
	 * @return
	 * @uml.property  name="MaxSeatsNumber"
	 */
	public int getMaxSeatsNumber() {
		return MaxSeatsNumber;
	}
	/**
	 * @return
	 * @uml.property  name="TaxiFirstName"
	 */
	public String getTaxiFirstName() {
		return TaxiFirstName;
	}
	/**
	 * @return
	 * @uml.property  name="TaxiLastName"
	 */
	public String getTaxiLastName() {
		return TaxiLastName;
	}
	/**
	 * @return
	 * @uml.property  name="TaxiMobileNumber"
	 */
	public String getTaxiMobileNumber() {
		return TaxiMobileNumber;
	}
	/**
	 * @return
	 * @uml.property  name="VivaUserId"
	 */
	public long getVivaUserId() {
		return VivaUserId;
	}
	/**
	 * Refills an existing Car from the Parcel in the same order as the Parcel constructor. A field
	 * added to writeToParcel must be added here and in the constructor, or every later read is
	 * shifted.
	 */
	public void readFromParcel(Parcel in) {
		// VivaUserId is a long and must be read with readLong. Reading it as an int would misalign
		// every field after it.
		VivaUserId = in.readLong();
		CasaId = in.readInt();
		TaxiFirstName=in.readString();
		TaxiLastName=in.readString();
		TaxiMobileNumber = in.readString();
		CarPlateNumber=in.readString();
		CarBrandId=in.readInt();
		CarTypeId=in.readInt();
		CarColor=in.readString();
		IsTaxi=in.readInt();
		MaxSeatsNumber=in.readInt();
		
		
	}
	/**
	 * @param carBrandId
	 * @uml.property  name="CarBrandId"
	 */
	public void setCarBrandId(int carBrandId) {
		CarBrandId = carBrandId;
	}
	/**
	 * @param carColor
	 * @uml.property  name="CarColor"
	 */
	public void setCarColor(String carColor) {
		CarColor = carColor;
	}
	/**
	 * @param carPlateNumber
	 * @uml.property  name="CarPlateNumber"
	 */
	public void setCarPlateNumber(String carPlateNumber) {
		CarPlateNumber = carPlateNumber;
	}
	/**
	 * @param carTypeId
	 * @uml.property  name="CarTypeId"
	 */
	public void setCarTypeId(int carTypeId) {
		CarTypeId = carTypeId;
	}
	/**
	 * @param casaId
	 * @uml.property  name="CasaId"
	 */
	public void setCasaId(int casaId) {
		CasaId = casaId;
	}
	/**
	 * @param isTaxi
	 * @uml.property  name="IsTaxi"
	 */
	public void setIsTaxi(int isTaxi) {
		IsTaxi = isTaxi;
	}
	/**
	 * @param maxSeatsNumber
	 * @uml.property  name="MaxSeatsNumber"
	 */
	public void setMaxSeatsNumber(int maxSeatsNumber) {
		MaxSeatsNumber = maxSeatsNumber;
	}
	/**
	 * @param taxiFirstName
	 * @uml.property  name="TaxiFirstName"
	 */
	public void setTaxiFirstName(String taxiFirstName) {
		TaxiFirstName = taxiFirstName;
	}
	/**
	 * @param taxiLastName
	 * @uml.property  name="TaxiLastName"
	 */
	public void setTaxiLastName(String taxiLastName) {
		TaxiLastName = taxiLastName;
	}
	/**
	 * @param taxiMobileNumber
	 * @uml.property  name="TaxiMobileNumber"
	 */
	public void setTaxiMobileNumber(String taxiMobileNumber) {
		TaxiMobileNumber = taxiMobileNumber;
	}
	/**
	 * @param vivaUserId
	 * @uml.property  name="VivaUserId"
	 */
	public void setVivaUserId(long vivaUserId) {
		VivaUserId = vivaUserId;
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
		// This sequence is the layout: a long, an int, four strings, two ints, a string, two ints.
		// Readers take values by position, not by name.
		dest.writeLong(VivaUserId);
		dest.writeInt(CasaId);
		// writeString accepts null and readString returns it as null, so unset names, number,
		// plate and color survive the round trip as null.
		dest.writeString(TaxiFirstName);
		dest.writeString(TaxiLastName);
		dest.writeString(TaxiMobileNumber);
		dest.writeString(CarPlateNumber);
		dest.writeInt(CarBrandId);
		dest.writeInt(CarTypeId);
		dest.writeString(CarColor);
		dest.writeInt(IsTaxi);
		dest.writeInt(MaxSeatsNumber);
	}
	/**
	 * Android looks up this public static field named CREATOR to rebuild Car objects and arrays
	 * from a Parcel.
	 */
	public static final Parcelable.Creator<Car> CREATOR = new Parcelable.Creator<Car>() {
		public Car createFromParcel(Parcel in) {
			
			return new Car(in);
		}
		// Only allocates the array. Its slots start as null.
		public Car[] newArray(int size) {
			return new Car[size];
		}
	};
	
	/**
	 * create object from <code>Parcel</code>
	 * 
	 * @param in
	 */
	public Car(Parcel in) {
		// Must mirror writeToParcel exactly. A swapped read puts one value into another field
		// without any error.
		VivaUserId = in.readLong();
		CasaId = in.readInt();
		TaxiFirstName=in.readString();
		TaxiLastName=in.readString();
		TaxiMobileNumber = in.readString();
		CarPlateNumber=in.readString();
		CarBrandId=in.readInt();
		CarTypeId=in.readInt();
		CarColor=in.readString();
		IsTaxi=in.readInt();
		MaxSeatsNumber=in.readInt();
	}
}
