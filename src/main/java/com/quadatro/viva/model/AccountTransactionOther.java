/*
 * Holds one transaction record as eleven text fields and lets Android pass it between components
 * through a Parcel. A Parcel holds values by position, not by name, so the Parcel constructor and
 * writeToParcel must keep the same field order. CREATOR is what the platform calls to rebuild an
 * instance or an array of them from a Parcel.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AccountTransactionOther implements Parcelable {
    public String TransactionDate;
    public String TransactionNb;
    public String Total;
    public String CurrentTotal;
    public String ServiceId;
    public String ServiceName;
    public String PaymentType;
    public String TransactionStatus;
    public String PaymentState;
    public String Currency;
    public String AllowCancel;
    /**
     * Reads the fields back in exactly the order writeToParcel writes them. As the class's only
     * constructor, it means instances are built from a Parcel. Adding or moving a field on one
     * side only shifts every later value into the wrong field.
     */
    public AccountTransactionOther(Parcel in) {
        TransactionDate     = in.readString();
        TransactionNb       = in.readString();
        Total               = in.readString();
        CurrentTotal        = in.readString();
        ServiceId           = in.readString();
        ServiceName         = in.readString();
        PaymentType         = in.readString();
        TransactionStatus   = in.readString();
        PaymentState        = in.readString();
        Currency            = in.readString();
        AllowCancel         = in.readString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(TransactionDate);
        dest.writeString(TransactionNb);
        dest.writeString(Total);
        dest.writeString(CurrentTotal);
        dest.writeString(ServiceId);
        dest.writeString(ServiceName);
        dest.writeString(PaymentType);
        dest.writeString(TransactionStatus);
        dest.writeString(PaymentState);
        dest.writeString(Currency);
        dest.writeString(AllowCancel);
    }
    @Override
    public int describeContents() { return 0; }
    /**
     * Forwards to the Parcel constructor for single instances and allocates an empty array of the
     * requested size for newArray.
     */
    public static final Creator<AccountTransactionOther> CREATOR= new Creator<AccountTransactionOther>() {
        @Override
        public AccountTransactionOther createFromParcel(Parcel source) {
            return new AccountTransactionOther(source);
        }
        @Override
        public AccountTransactionOther[] newArray(int size) {
            return new AccountTransactionOther[size];
        }
    };
}
