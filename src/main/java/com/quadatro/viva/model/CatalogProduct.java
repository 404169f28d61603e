/*
 * Holds one catalog product and parcels it field by field. It carries the name, description, four
 * price figures, currency, service id, supplier, rating and logo URL with its modified stamp.
 * writeToParcel and the Parcel constructor must use the same order and types, because a Parcel
 * carries no field names.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CatalogProduct implements Parcelable {
    public long Id;
    public String Name;
    public String Description;
    /**
     * Four separate prices are stored as given. No method computes one from another.
     */
    public double AccountPrice;
    public double SalesPrice;
    public double OriginalPrice;
    public double SalesPriceDisplayCurrency;
    public String Currency;
    public int CurrencyId;
    public int ServiceId;
    public String SupplierName;
    public int Rating;
    public String LogoUrl;
    public String LogoModifiedAt;

    public CatalogProduct() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The stream is: a long, two strings, four doubles, a string, two ints, a string, an int,
        // then two strings. The constructor below reads exactly this sequence.
        dest.writeLong(Id);
        dest.writeString(Name);
        dest.writeString(Description);
        dest.writeDouble(AccountPrice);
        dest.writeDouble(SalesPrice);
        dest.writeDouble(OriginalPrice);
        dest.writeDouble(SalesPriceDisplayCurrency);
        dest.writeString(Currency);
        dest.writeInt(CurrencyId);
        dest.writeInt(ServiceId);
        dest.writeString(SupplierName);
        dest.writeInt(Rating);
        dest.writeString(LogoUrl);
        dest.writeString(LogoModifiedAt);
    }

    /**
     * Android calls this to rebuild single products and arrays from a Parcel.
     */
    public static final Creator<CatalogProduct> CREATOR = new Creator<CatalogProduct>() {
        @Override
        public CatalogProduct createFromParcel(Parcel in) {
            return new CatalogProduct(in);
        }

        @Override
        public CatalogProduct[] newArray(int size) {
            return new CatalogProduct[size];
        }
    };

    /**
     * Mirrors writeToParcel. If the four price doubles are read in a different order, the values
     * are exchanged without any error.
     */
    public CatalogProduct(Parcel in) {
        this.Id = in.readLong();
        this.Name = in.readString();
        this.Description = in.readString();
        this.AccountPrice = in.readDouble();
        this.SalesPrice = in.readDouble();
        this.OriginalPrice = in.readDouble();
        this.SalesPriceDisplayCurrency = in.readDouble();
        this.Currency = in.readString();
        this.CurrencyId = in.readInt();
        this.ServiceId = in.readInt();
        this.SupplierName = in.readString();
        this.Rating = in.readInt();
        this.LogoUrl = in.readString();
        this.LogoModifiedAt = in.readString();
    }
}
