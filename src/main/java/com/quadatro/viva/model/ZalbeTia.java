/*
 * Collects identity, registration, address, branch and shipment-link models as static nested
 * classes of one container that has no instance state. Several nested classes use @SerializedName
 * to map capitalized JSON keys onto lowerCamel private fields, while the rest are matched by their
 * field names as written. IdName and NationalAddress are Parcelable, and each writes and reads its
 * fields in one fixed order in writeToParcel and its Parcel constructor. ValidInfo has only a
 * two-argument constructor, so it must be created with both values.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.quadatro.viva.objects.NamedEntity;

public class ZalbeTia {

	/**
	 * The constants are lowercase, so name() and Gson's default enum mapping give "citizen" and
	 * "alien"; the comma before the semicolon is legal and adds no constant.
	 */
	public static enum IDTypes {
		citizen,
		alien,;
	}

	public static class Registration {
		public CitizenInfo mCitizenInfo;
		public int ReturnCode;
		public String ErrorDescription;
	}
	
	/**
	 * Maps the JSON key IsValid onto the boolean; when the key is absent Gson leaves it false.
	 */
	public static class Validate{
		@SerializedName("IsValid")
		public boolean isValid;
	}
	
	/**
	 * Implements NamedEntity through getId and getName, and Parcelable so id-name pairs can cross
	 * Android components; Gson fills the private fields from the Id and Name keys.
	 */
	public static class IdName implements NamedEntity, Parcelable {
		@SerializedName("Id")
		private long id;
		@SerializedName("Name")
		private String name;

		@Override
		public long getId() {
			return id;
		}

		@Override
		public String getName() {
			return name;
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes id, then name; IdName(Parcel) must read them in that same order.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(id);
			dest.writeString(name);
		}
		
		public static final Parcelable.Creator<IdName> CREATOR = new Creator<IdName>() {
			@Override
			public IdName[] newArray(int size) {
				return new IdName[size];
			}

			@Override
			public IdName createFromParcel(Parcel source) {
				return new IdName(source);
			}
		};

		/**
		 * Without this, declaring IdName(Parcel) would leave the class with no no-argument
		 * constructor for plain code to use.
		 */
		public IdName() {
		}

		public IdName(Parcel in) {
			id = in.readLong();
			name = in.readString();
		}
	}

	/**
	 * Carries a tracking number plus integer source, source type and address type codes, mapped
	 * from capitalized JSON keys onto private fields; the meanings of the codes are not defined in
	 * this class.
	 */
	public static class ShipmentDataLink {
		@SerializedName("Source")
		private int source;
		@SerializedName("TrackingNumber")
		private String trackingNumber;;
		@SerializedName("SourceType")
		private int sourceType;
		@SerializedName("AddressType")
		private int addressType;

		public int getAddressType() {
			return addressType;
		}

		public int getSource() {
			return source;
		}

		public int getSourceType() {
			return sourceType;
		}

		public String getTrackingNumber() {
			return trackingNumber;
		}

		public void setAddressType(int addressType) {
			this.addressType = addressType;
		}

		public void setSource(int source) {
			this.source = source;
		}

		public void setSourceType(int sourceType) {
			this.sourceType = sourceType;
		}

		public void setTrackingNumber(String trackingNumber) {
			this.trackingNumber = trackingNumber;
		}
	}

	/**
	 * Branch record mapped from capitalized JSON keys onto private fields. Coordinates and work
	 * hours stay strings, while postal code, building number and additional number are ints, so a
	 * non-numeric value for any of those three makes Gson's parse fail.
	 */
	public static class SPBranch {
		@SerializedName("Id")
		private long id;
		@SerializedName("Name")
		private String name;
		@SerializedName("Phone")
		private String phone;
		@SerializedName("Fax")
		private String fax;
		@SerializedName("Street")
		private String street;
		@SerializedName("Region")
		private String region;
		@SerializedName("City")
		private String city;
		@SerializedName("PostalCode")
		private int postalCode;
		@SerializedName("BuildingNumber")
		private int buildingNumber;
		@SerializedName("District")
		private String district;
		@SerializedName("AdditionalNumber")
		private int additionalNumber;
		@SerializedName("CoordinatesX")
		private String coordinatesX;
		@SerializedName("CoordinatesY")
		private String coordinatesY;
		@SerializedName("WorkHours")
		private String workHours;

		public int getAdditionalNumber() {
			return additionalNumber;
		}

		public int getBuildingNumber() {
			return buildingNumber;
		}

		public String getCity() {
			return city;
		}

		public String getCoordinatesX() {
			return coordinatesX;
		}

		public String getCoordinatesY() {
			return coordinatesY;
		}

		public String getDistrict() {
			return district;
		}

		public String getFax() {
			return fax;
		}

		public long getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getPhone() {
			return phone;
		}

		public int getPostalCode() {
			return postalCode;
		}

		public String getRegion() {
			return region;
		}

		public String getStreet() {
			return street;
		}

		public String getWorkHours() {
			return workHours;
		}

		public void setAdditionalNumber(int additionalNumber) {
			this.additionalNumber = additionalNumber;
		}

		public void setBuildingNumber(int buildingNumber) {
			this.buildingNumber = buildingNumber;
		}

		public void setCity(String city) {
			this.city = city;
		}

		public void setCoordinatesX(String coordinatesX) {
			this.coordinatesX = coordinatesX;
		}

		public void setCoordinatesY(String coordinatesY) {
			this.coordinatesY = coordinatesY;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public void setFax(String fax) {
			this.fax = fax;
		}

		public void setId(long id) {
			this.id = id;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public void setPostalCode(int postalCode) {
			this.postalCode = postalCode;
		}

		public void setRegion(String region) {
			this.region = region;
		}

		public void setStreet(String street) {
			this.street = street;
		}

		public void setWorkHours(String workHours) {
			this.workHours = workHours;
		}
	}

	public static class NationalAddress implements Parcelable {
		public long DEST_ADDRESS_ID;
		public String COUNTRY_NAME;
		public String DISTRICT_NAME;
		public String CASA_NAME;
		public String TOWN_NAME;
		public String STREET;
		public long BUILDING_NBR;
		public String ZIP_CODE;
		public String UNIT_NBR;
		public String UNIT_ADDITIONAL_NUMBER;

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Writes the ten fields in declaration order; NationalAddress(Parcel) reads them in the
		 * same order with matching long and string reads.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeLong(DEST_ADDRESS_ID);
			dest.writeString(COUNTRY_NAME);
			dest.writeString(DISTRICT_NAME);
			dest.writeString(CASA_NAME);
			dest.writeString(TOWN_NAME);
			dest.writeString(STREET);
			dest.writeLong(BUILDING_NBR);
			dest.writeString(ZIP_CODE);
			dest.writeString(UNIT_NBR);
			dest.writeString(UNIT_ADDITIONAL_NUMBER);
		}
		
		public static final Parcelable.Creator<NationalAddress> CREATOR = new Creator<NationalAddress>() {
			@Override
			public NationalAddress[] newArray(int size) {
				return new NationalAddress[size];
			}

			@Override
			public NationalAddress createFromParcel(Parcel source) {
				return new NationalAddress(source);
			}
		};

		/**
		 * Kept alongside the Parcel constructor so code can still create an empty address and set
		 * its fields directly.
		 */
		public NationalAddress() {
		}

		public NationalAddress(Parcel in) {
			DEST_ADDRESS_ID = in.readLong();
			COUNTRY_NAME = in.readString();
			DISTRICT_NAME = in.readString();
			CASA_NAME = in.readString();
			TOWN_NAME = in.readString();
			STREET = in.readString();
			BUILDING_NBR = in.readLong();
			ZIP_CODE = in.readString();
			UNIT_NBR = in.readString();
			UNIT_ADDITIONAL_NUMBER = in.readString();
		}

	}

	/**
	 * Simple pair of an int Key and a String Value.
	 */
	public static class Service {
		public int Key;
		public String Value;
	}

	/**
	 * Identity record matched by field name. DATE_OF_BIRTH and EXPIRY_DATE are longs while
	 * ID_ISSUE_DATE, TIMESTAMP and the request and response timestamps are strings, and SPONSOR_ID
	 * is a double, so each date or id field has to be read in its own form.
	 */
	public static class CitizenInfo {
		public String SECOND_NAME;
		public String LAST_NAME;
		public String ID_ISSUE_DATE;
		public String ISSUE_PLACE;
		public int ID_VERSION_NO;
		public int NATIONALITY_CODE;
		public String FIRST_NAME;
		public long DATE_OF_BIRTH;
		public int RETURN_CODE;
		public long EXPIRY_DATE;
		public double SPONSOR_ID;
		public String TIMESTAMP;
		public String SPONSOR_NAME;
		public String THIRD_NAME;
		public String ID;
		public String PLACE_OF_BIRTH;
		public String RequestTimeStamp;
		public String ResponseTimeStamp;
		public String OCCUPATION;
	}

	/**
	 * Profile record in which every field, dates, ids and codes included, is a String, so any
	 * numeric or date handling is left to the caller.
	 */
	public static class CustomerProfile {
		public String ThirdName;
		public String SecondName;
		public String IdIssuePlace;
		public String PlaceOfBirth;
		public String LastName;
		public String EmailID;
		public String IdIssueDate;
		public String SponsorName;
		public String MyBaridiID;
		public String SponsorId;
		public String FirstName;
		public String IdVersion;
		public String NationalityCode;
		public String Id;
		public String MobileNumber;
		public String DateOfBirth;
		public String DateOfBirthHijri;
		public String ExpiryDateHijri;
	}

	/**
	 * Has no no-argument constructor, so each instance is created with an id number and an expiry
	 * date string, stored in ID and Date.
	 */
	public static class ValidInfo {
		public long ID;
		public String Date;

		public ValidInfo(long idNum, String expiryDate) {
			ID = idNum;
			Date = expiryDate;
		}
	}

}
