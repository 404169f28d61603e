package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a country's id, name, code, two-letter ISO code and an environment key, and can be sent
 * through an Android Parcel. The constructor reads one int and four strings in the exact order
 * writeToParcel writes them. Adding a field means adding it to both at the same position.
 */
public class PartnerCountry implements Parcelable {

    public int COUNTRY_ID;
    public String COUNTRY_NAME;
    public String COUNTRY_CODE;
    public String ISOCode2;
    public String EnvironmentKey;

    /**
     * Reads id, name, code, ISO code and environment key in the order writeToParcel produced them.
     */
    public PartnerCountry(Parcel in) {

        COUNTRY_ID = in.readInt();
        COUNTRY_NAME = in.readString();
        COUNTRY_CODE = in.readString();
        ISOCode2 = in.readString();
        EnvironmentKey = in.readString();
    }

    public static final Creator<PartnerCountry> CREATOR = new Creator<PartnerCountry>() {
        @Override
        public PartnerCountry createFromParcel(Parcel in) {
            return new PartnerCountry(in);
        }

        @Override
        public PartnerCountry[] newArray(int size) {
            return new PartnerCountry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeInt(COUNTRY_ID);
        parcel.writeString(COUNTRY_NAME);
        parcel.writeString(COUNTRY_CODE);
        parcel.writeString(ISOCode2);
        parcel.writeString(EnvironmentKey);

    }

}
