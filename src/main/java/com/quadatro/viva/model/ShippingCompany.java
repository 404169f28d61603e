/*
 * Parcelable model of a shipping option, with its rate, currency and a delivery time range.
 * writeToParcel and the Parcel constructor must keep the same seven-field order for the round trip
 * to work.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ShippingCompany implements Parcelable {

    public long Id;
    public String Name;
    public double Rate;
    public String RateCurrency;
    public int DeliveryTimeMin;
    public int DeliveryTimeMax;
    public String DeliveryTimeUnit;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int FLAG) {
        dest.writeLong(Id);
        dest.writeString(Name);
        dest.writeDouble(Rate);
        dest.writeString(RateCurrency);
        dest.writeInt(DeliveryTimeMin);
        dest.writeInt(DeliveryTimeMax);
        dest.writeString(DeliveryTimeUnit);
    }

    /**
     * Rebuilds the fields in write order, so DeliveryTimeMin and DeliveryTimeMax keep their
     * positions and cannot swap.
     */
    public ShippingCompany(Parcel in) {
        Id = in.readLong();
        Name = in.readString();
        Rate = in.readDouble();
        RateCurrency = in.readString();
        DeliveryTimeMin = in.readInt();
        DeliveryTimeMax = in.readInt();
        DeliveryTimeUnit = in.readString();
    }

    /**
     * The framework calls this hook when unparceling; it routes to the Parcel constructor.
     */
    public static final Parcelable.Creator<ShippingCompany> CREATOR = new Parcelable.Creator<ShippingCompany>() {
        @Override
        public ShippingCompany createFromParcel(Parcel in) {
            return new ShippingCompany(in);
        }

        @Override
        public ShippingCompany[] newArray(int size) {
            return new ShippingCompany[size];
        }
    };
}
