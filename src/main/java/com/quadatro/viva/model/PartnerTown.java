package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a single id/name pair for a town that can be sent through an Android Parcel. The
 * constructor reads the int id and then the string name, matching writeToParcel.
 */
public class PartnerTown implements Parcelable {

    public int TOWN_ID;
    public String TOWN_NAME;

    /**
     * Parcel values carry no names, so this order must stay in step with writeToParcel.
     */
    public PartnerTown(Parcel in) {

        TOWN_ID = in.readInt();
        TOWN_NAME = in.readString();
    }

    public static final Creator<PartnerTown> CREATOR = new Creator<PartnerTown>() {
        @Override
        public PartnerTown createFromParcel(Parcel in) {
            return new PartnerTown(in);
        }

        @Override
        public PartnerTown[] newArray(int size) {
            return new PartnerTown[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeInt(TOWN_ID);
        parcel.writeString(TOWN_NAME);
    }
}
