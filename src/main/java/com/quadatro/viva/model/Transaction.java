/*
 * Parcelable record of one purchase line, with its store, product, amounts and status, so it can
 * be passed between Android components. writeToParcel and the Parcel constructor move the fields
 * in one agreed order, and CREATOR routes framework unparceling through that constructor.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction implements Parcelable {
    public long AccountId;
    public long StoreId;
    public String StoreName;
    public long ProductId;
    public String ProductName;
    public double Quantity;
    public double Price;
    public String Unit;
    public double Discount;
    public double Fees;
    public String TransactionNumber;
    public String TransactionDate;
    public double Amount;
    public String TransactionStatus;
    public String StatusName;
    public double Total;
    public double ShippingValue;
    public double Points;
    public boolean CanRate;
    public int Platform;
    public String Currency;
    public String Service;
    public String ProductPin;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int FLAG) {
        dest.writeLong(AccountId);
        dest.writeLong(StoreId);
        dest.writeString(StoreName);
        dest.writeLong(ProductId);
        dest.writeString(ProductName);
        dest.writeDouble(Quantity);
        dest.writeDouble(Price);
        dest.writeDouble(Discount);
        dest.writeDouble(Fees);
        dest.writeString(TransactionNumber);
        dest.writeString(TransactionDate);
        dest.writeDouble(Amount);
        dest.writeString(TransactionStatus);
        dest.writeString(StatusName);
        dest.writeDouble(Total);
        dest.writeDouble(ShippingValue);
        dest.writeDouble(Points);
        // CanRate is stored as one byte, 1 for true and 0 for false, to match the readByte check
        // in the constructor.
        dest.writeByte((byte) (CanRate ? 1 : 0));
        dest.writeInt(Platform);
        dest.writeString(Currency);
        dest.writeString(Unit);
    }

    /**
     * Reads the values back in the exact order writeToParcel produced them. Swapping any two reads
     * of the same type, such as Discount and Fees, would silently exchange their values.
     */
    public Transaction(Parcel in) {
        AccountId = in.readLong();
        StoreId = in.readLong();
        StoreName = in.readString();
        ProductId = in.readLong();
        ProductName = in.readString();
        Quantity = in.readDouble();
        Price = in.readDouble();
        Discount= in.readDouble();
        Fees = in.readDouble();
        TransactionNumber = in.readString();
        TransactionDate = in.readString();
        Amount = in.readDouble();
        TransactionStatus = in.readString();
        StatusName = in.readString();
        Total = in.readDouble();
        ShippingValue = in.readDouble();
        Points = in.readDouble();
        // Any nonzero byte reads as true, so the 1 written for true maps back to true and the 0
        // for false maps back to false.
        CanRate = in.readByte() != 0;
        Platform = in.readInt();
        Currency = in.readString();
        Unit= in.readString();

    }

    /**
     * The framework calls this hook when unparceling; newArray returns an array of nulls.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel in) {
            return new Transaction(in);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
}
