/*
 * Carries one delivery address between Android components by flattening its public fields into a
 * Parcel and rebuilding it from one. writeToParcel and the Parcel constructor walk the same
 * sequence of fields with matching read and write types, and CREATOR hands that constructor to the
 * framework, so all three must change together. Fields hold plain values with no checks; unset
 * ones keep Java's zero or null.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShippingAddres implements Parcelable {

    public long DEST_ADDRESS_ID;
    public String COUNTRY_ID;
    public String COUNTRY_NAME;
    public long DISTRICT_ID;
    public String DISTRICT_NAME;
    public long CASA_ID;
    public String CASA_NAME;
    public long TOWN_ID;
    public String TOWN_NAME;
    public String STATE;
    public String CITY;
    public String POB;
    public String ZIP_CODE;
    public String PHONE_NB;
    public String IS_DEFAULT;
    public String CAPTION;
    public String RECEIPIENT_NAME;
    public int RECEIPIENT_TITLE;
    public int ADDRESS_TYPE;
    public String ADDRESS_TYPE_NAME;
    public String STREET;
    public String STREETEn;
    public String STREETAr;
    public String BUILDING_NBR;
    public double LONGITUDE;
    public double LATITUDE;
    public String ADDRESS_DESCRIPTION;
    public String ADDRESS_OWNER_ID;
    public long USER_ID;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int FLAG) {
        dest.writeLong(DEST_ADDRESS_ID);
        dest.writeString(COUNTRY_ID);
        dest.writeString(COUNTRY_NAME);
        dest.writeLong(DISTRICT_ID);
        dest.writeString(DISTRICT_NAME);
        dest.writeLong(CASA_ID);
        dest.writeString(CASA_NAME);
        dest.writeLong(TOWN_ID);
        dest.writeString(TOWN_NAME);
        dest.writeString(STATE);
        dest.writeString(CITY);
        dest.writeString(PHONE_NB);
        dest.writeString(IS_DEFAULT);
        dest.writeString(CAPTION);
        dest.writeString(RECEIPIENT_NAME);
        dest.writeInt(RECEIPIENT_TITLE);
        dest.writeString(STREET);
        dest.writeString(STREETEn);
        dest.writeString(STREETAr);
        dest.writeString(BUILDING_NBR);
        dest.writeInt(ADDRESS_TYPE);
        dest.writeString(ADDRESS_TYPE_NAME);
        dest.writeString(POB);
        dest.writeString(ZIP_CODE);
        // LONGITUDE is written before LATITUDE, so the constructor must read them in that order,
        // or the two coordinates swap.
        dest.writeDouble(LONGITUDE);
        dest.writeDouble(LATITUDE);
        dest.writeString(ADDRESS_DESCRIPTION);
        dest.writeString(ADDRESS_OWNER_ID);
        dest.writeLong(USER_ID);
    }

    /**
     * Reads each value in exactly the order writeToParcel wrote it, using the same long, int,
     * double or string call for each one. A string written as null comes back as null.
     */
    public ShippingAddres(Parcel in) {
        DEST_ADDRESS_ID = in.readLong();
        COUNTRY_ID = in.readString();
        COUNTRY_NAME = in.readString();
        DISTRICT_ID = in.readLong();
        DISTRICT_NAME = in.readString();
        CASA_ID = in.readLong();
        CASA_NAME = in.readString();
        TOWN_ID = in.readLong();
        TOWN_NAME = in.readString();
        STATE = in.readString();
        CITY = in.readString();
        PHONE_NB = in.readString();
        IS_DEFAULT = in.readString();
        CAPTION = in.readString();
        RECEIPIENT_NAME = in.readString();
        RECEIPIENT_TITLE = in.readInt();
        STREET = in.readString();
        STREETEn = in.readString();
        STREETAr = in.readString();
        BUILDING_NBR = in.readString();
        ADDRESS_TYPE = in.readInt();
        ADDRESS_TYPE_NAME = in.readString();
        POB = in.readString();
        ZIP_CODE = in.readString();
        LONGITUDE = in.readDouble();
        LATITUDE = in.readDouble();
        ADDRESS_DESCRIPTION = in.readString();
        ADDRESS_OWNER_ID = in.readString();
        USER_ID = in.readLong();
    }

    /**
     * The framework calls this when unparceling, for example an object passed as an Intent extra.
     * newArray only allocates, so each slot starts null.
     */
    public static final Parcelable.Creator<ShippingAddres> CREATOR = new Parcelable.Creator<ShippingAddres>() {
        @Override
        public ShippingAddres createFromParcel(Parcel in) {
            return new ShippingAddres(in);
        }

        @Override
        public ShippingAddres[] newArray(int size) {
            return new ShippingAddres[size];
        }
    };
}
