package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A catalog currency: name, abbreviation, two-letter ISO code and whether it is the default one.
 */
public class Currency implements Parcelable {

    public long Id;
    public String Name;
    public String Abbreviation;
    public String ISOCode2;
    public boolean Default;

    public Currency() {
    }

    public Currency(Parcel in) {
        Id = in.readLong();
        Name = in.readString();
        Abbreviation = in.readString();
        ISOCode2 = in.readString();
        Default = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(Id);
        dest.writeString(Name);
        dest.writeString(Abbreviation);
        dest.writeString(ISOCode2);
        dest.writeByte((byte) (Default ? 1 : 0));
    }

    public static final Parcelable.Creator<Currency> CREATOR = new Creator<Currency>() {
        @Override
        public Currency[] newArray(int size) {
            return new Currency[size];
        }

        @Override
        public Currency createFromParcel(Parcel source) {
            return new Currency(source);
        }
    };
}
