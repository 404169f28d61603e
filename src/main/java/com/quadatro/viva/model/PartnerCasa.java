package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a single id/name pair that can be sent through an Android Parcel. The constructor reads
 * the int id and then the string name, which is the same order writeToParcel uses.
 */
public class PartnerCasa implements Parcelable {

    public int CASA_ID;
    public String CASA_NAME;

    /**
     * Parcel values carry no names, so this order must stay in step with writeToParcel.
     */
    public PartnerCasa(Parcel in) {

        CASA_ID = in.readInt();
        CASA_NAME = in.readString();
    }

    public static final Creator<PartnerCasa> CREATOR = new Creator<PartnerCasa>() {
        @Override
        public PartnerCasa createFromParcel(Parcel in) {
            return new PartnerCasa(in);
        }

        @Override
        public PartnerCasa[] newArray(int size) {
            return new PartnerCasa[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeInt(CASA_ID);
        parcel.writeString(CASA_NAME);
    }
}
