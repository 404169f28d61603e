/*
 * Holds numeric amounts, identifiers and descriptive strings as public fields, plus a list of
 * nested Point entries, and can be passed through an Android Parcel. writeToParcel and the Parcel
 * constructor share one field order. The Points list is written and rebuilt through Point's own
 * writeToParcel and CREATOR, so changing Point's layout also changes this class's Parcel data.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WalletBalance implements Parcelable {
    public long WalletId;
    public double Balance;
    public double AvailableBalance;
    public String AccountName;
    public String ClientName;
    public String WalletName;
    public String Currency;
    public int BehaviourId;
    public boolean IsMaster;
    public String WalletCustomData;
    public long CurrencyId;
    public long StoreId;
    public double AmountInWalletCurrency;
    /**
     * The annotation names the JSON key Points, matching the field name, so renaming the Java
     * field keeps the JSON key.
     */
    @SerializedName("Points")
    public ArrayList<Point> Points;
    public boolean HasTransfer;

    public WalletBalance() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.WalletId);
        dest.writeDouble(this.Balance);
        dest.writeDouble(this.AvailableBalance);
        dest.writeString(this.AccountName);
        dest.writeString(this.ClientName);
        dest.writeString(this.WalletName);
        dest.writeString(this.Currency);
        dest.writeInt(this.BehaviourId);
        dest.writeByte(this.IsMaster ? (byte) 1 : (byte) 0);
        dest.writeString(this.WalletCustomData);
        dest.writeLong(this.CurrencyId);
        dest.writeLong(this.StoreId);
        dest.writeDouble(this.AmountInWalletCurrency);
        // writeTypedList stores the list size and then each Point through its writeToParcel; a
        // null list is written as size -1.
        dest.writeTypedList(this.Points);
        dest.writeByte(this.HasTransfer ? (byte) 1 : (byte) 0);
    }

    public WalletBalance(Parcel in) {
        this.WalletId = in.readLong();
        this.Balance = in.readDouble();
        this.AvailableBalance = in.readDouble();
        this.AccountName = in.readString();
        this.ClientName = in.readString();
        this.WalletName = in.readString();
        this.Currency = in.readString();
        this.BehaviourId = in.readInt();
        this.IsMaster = in.readByte() != 0;
        this.WalletCustomData = in.readString();
        this.CurrencyId = in.readLong();
        this.StoreId = in.readLong();
        this.AmountInWalletCurrency = in.readDouble();
        // createTypedArrayList builds each Point through Point.CREATOR and returns null when size
        // -1 was written. A null Points list therefore stays null instead of becoming empty.
        this.Points = in.createTypedArrayList(Point.CREATOR);
        this.HasTransfer = in.readByte() != 0;
    }

    public static final Parcelable.Creator<WalletBalance> CREATOR = new Parcelable.Creator<WalletBalance>() {
        @Override
        public WalletBalance createFromParcel(Parcel source) {
            return new WalletBalance(source);
        }

        @Override
        public WalletBalance[] newArray(int size) {
            return new WalletBalance[size];
        }
    };


    /**
     * Point has only a Parcel constructor, so no code can create one with new and no arguments.
     * Its three fields are read in the same order writeToParcel writes them.
     */
    public static class Point implements Parcelable {
        public long Id;
        public String AccountName;
        public double Balance;

        public Point(Parcel in) {
            this.Id = in.readLong();
            this.AccountName = in.readString();
            this.Balance = in.readDouble();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.Id);
            dest.writeString(this.AccountName);
            dest.writeDouble(this.Balance);
        }

        public static final Parcelable.Creator<Point> CREATOR = new Parcelable.Creator<Point>() {
            @Override
            public Point createFromParcel(Parcel source) {
                return new Point(source);
            }

            @Override
            public Point[] newArray(int size) {
                return new Point[size];
            }
        };
    }

}
