/*
 * Holds an id and name pair and carries it through a Parcel. writeToParcel writes the long id
 * before the name, and the constructor reads them back in that order.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressSubCountry implements Parcelable {
    public long Id;
    public String Name;
    /**
     * As the only constructor, it means instances are built from a Parcel; the id must be read
     * before the name to match writeToParcel.
     */
    public AddressSubCountry(Parcel in) {
        Id = in.readLong();
        Name = in.readString();
    }
    @Override
    public int describeContents() { return 0; }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.Id);
        dest.writeString(this.Name);
    }
    public static final Parcelable.Creator<AddressSubCountry> CREATOR = new Parcelable.Creator<AddressSubCountry>() {
        @Override
        public AddressSubCountry createFromParcel(Parcel in) {
            return new AddressSubCountry(in);
        }
        @Override
        public AddressSubCountry[] newArray(int size) {
            return new AddressSubCountry[size];
        }
    };
}
