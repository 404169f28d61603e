/*
 * Holds a store's id, name, currency id and symbol, and logo path, and parcels them. Its only
 * constructor reads from a Parcel, in the order writeToParcel writes them, and CREATOR routes
 * Android's unparcelling to that constructor.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ConsumeStore implements Parcelable {
    public long StoreId;
    public String StoreName;
    public int CurrencyId;
    public String CurrencySymbol;
    public String LogoPath;

    /**
     * Reads a long, a string, an int and two strings. This must match the write sequence below.
     */
    public ConsumeStore(Parcel in) {
        StoreId = in.readLong();
        StoreName = in.readString();
        CurrencyId = in.readInt();
        CurrencySymbol = in.readString();
        LogoPath = in.readString();
    }

    /**
     * Android calls this to rebuild single stores and arrays from a Parcel.
     */
    public static final Creator<ConsumeStore> CREATOR = new Creator<ConsumeStore>() {
        @Override
        public ConsumeStore createFromParcel(Parcel in) {
            return new ConsumeStore(in);
        }

        @Override
        public ConsumeStore[] newArray(int size) {
            return new ConsumeStore[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order and types as the Parcel constructor.
        dest.writeLong(StoreId);
        dest.writeString(StoreName);
        dest.writeInt(CurrencyId);
        dest.writeString(CurrencySymbol);
        dest.writeString(LogoPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
