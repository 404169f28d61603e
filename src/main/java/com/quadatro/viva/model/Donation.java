/*
 * Holds one donation's details and parcels them in a fixed order: transaction number, NGO and
 * campaign names, donor, time, total, payment method, status, comment, bank details, country,
 * type, quantity and product. writeToParcel and the Parcel constructor must list the same types in
 * the same sequence. The nested Item type is a separate plain holder and is not part of that
 * stream.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Donation implements Parcelable {
    public String TransactionNb;
    public String NGOName;
    public String CampaignName;
    public String DonorName;
    public String DateTime;
    /**
     * Total and Quantity are the only doubles. PaymentMethodId and CountryId are the only ints,
     * while StatusId is a String.
     */
    public double Total;
    public String CurrencySymbol;
    public int PaymentMethodId;
    public String PaymentMethodName;
    public String StatusId;
    public String StatusName;
    public String Comment;
    public String Profiles;
    public String BankAccountNb;
    public String BankName;
    public String IBAN;
    public String SwiftNb;
    public int CountryId;
    public String Details;
    public String DonationType;
    public double Quantity;
    public String ProductName;

    public Donation() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes eighteen strings, two doubles and two ints in this exact sequence. Adding a field
        // means inserting it at the same point in the Parcel constructor.
        dest.writeString(TransactionNb);
        dest.writeString(NGOName);
        dest.writeString(CampaignName);
        dest.writeString(DonorName);
        dest.writeString(DateTime);
        dest.writeDouble(Total);
        dest.writeString(CurrencySymbol);
        dest.writeInt(PaymentMethodId);
        dest.writeString(PaymentMethodName);
        dest.writeString(StatusId);
        dest.writeString(StatusName);
        dest.writeString(Comment);
        dest.writeString(Profiles);
        dest.writeString(BankAccountNb);
        dest.writeString(BankName);
        dest.writeString(IBAN);
        dest.writeString(SwiftNb);
        dest.writeInt(CountryId);
        dest.writeString(Details);
        dest.writeString(DonationType);
        dest.writeDouble(Quantity);
        dest.writeString(ProductName);
    }

    /**
     * Android calls this to rebuild single donations and arrays from a Parcel.
     */
    public static final Creator<Donation> CREATOR = new Creator<Donation>() {
        @Override
        public Donation createFromParcel(Parcel in) {
            return new Donation(in);
        }

        @Override
        public Donation[] newArray(int size) {
            return new Donation[size];
        }
    };

    /**
     * Mirrors writeToParcel. For example, Total is read as the first double after five strings,
     * and Quantity as the only double after the country int and two strings.
     */
    public Donation(Parcel in) {
        this.TransactionNb = in.readString();
        this.NGOName = in.readString();
        this.CampaignName = in.readString();
        this.DonorName = in.readString();
        this.DateTime = in.readString();
        this.Total = in.readDouble();
        this.CurrencySymbol = in.readString();
        this.PaymentMethodId = in.readInt();
        this.PaymentMethodName = in.readString();
        this.StatusId = in.readString();
        this.StatusName = in.readString();
        this.Comment = in.readString();
        this.Profiles = in.readString();
        this.BankAccountNb = in.readString();
        this.BankName = in.readString();
        this.IBAN = in.readString();
        this.SwiftNb = in.readString();
        this.CountryId = in.readInt();
        this.Details = in.readString();
        this.DonationType = in.readString();
        this.Quantity = in.readDouble();
        this.ProductName = in.readString();
    }

    /**
     * Plain line item with value, name, unit, description and quantity. Donation's Parcel methods
     * do not write or read it.
     */
    public static class Item {
        public double VALUE;
        public String NAME;
        public String UNIT;
        public String DESCRIPTION;
        public double QUANTITY;

        public Item() {
        }
    }
}
