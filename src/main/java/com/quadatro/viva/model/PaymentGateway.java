package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds a payment gateway's id, caption, key and currency ISO code, and can be sent through an
 * Android Parcel. The parcel constructor reads a long and then three strings in the same order
 * writeToParcel writes them. The no-argument constructor leaves the id at 0 and the strings null.
 */
public class PaymentGateway implements Parcelable {

    public long Id;
    public String Caption;
    public String Key;
    public String CurrencyISOCode;

    /**
     * Reads Id, Caption, Key and CurrencyISOCode in writer order; a new field must be added to
     * both places at the same position.
     */
    public PaymentGateway(Parcel in) {
        Id = in.readLong();
        Caption = in.readString();
        Key = in.readString();
        CurrencyISOCode = in.readString();
    }

    public static final Creator<PaymentGateway> CREATOR = new Creator<PaymentGateway>() {
        @Override
        public PaymentGateway createFromParcel(Parcel in) {
            return new PaymentGateway(in);
        }

        @Override
        public PaymentGateway[] newArray(int size) {
            return new PaymentGateway[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeLong(Id);
        parcel.writeString(Caption);
        parcel.writeString(Key);
        parcel.writeString(CurrencyISOCode);
    }

    public PaymentGateway(){}
}
