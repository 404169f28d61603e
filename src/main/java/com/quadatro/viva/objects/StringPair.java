/*
 * Parcelable pair of two nullable strings. The parcel holds first and then second, and the Parcel
 * constructor reads them back in that same order.
 */
package com.quadatro.viva.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class StringPair implements Parcelable {

    public String first;
    public String second;

    public StringPair() {}

    public StringPair(Parcel parcel) {
        first = parcel.readString();
        second = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(first);
        parcel.writeString(second);
    }

    /**
     * Lets Android rebuild a StringPair, or an array of them, from a Parcel.
     */
    public static final Creator<StringPair> CREATOR = new Creator<StringPair>() {
        public StringPair createFromParcel(Parcel parcel) {
            return new StringPair(parcel);
        }

        public StringPair[] newArray(int size) {
            return new StringPair[size];
        }
    };
}
