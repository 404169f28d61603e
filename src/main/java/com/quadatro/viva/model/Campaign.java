/*
 * Holds one campaign as public fields and moves it across Android Parcels: amounts, donation
 * totals, dates, category, country, currency, status, image links and a nested NGO owner.
 * writeToParcel writes the fields in one fixed sequence. The Parcel constructor, reached through
 * CREATOR, reads them back in that same sequence. The nested NGO is written and read through its
 * own Parcelable methods in the middle of that stream, so both classes must stay in step for the
 * rest of the Campaign to decode.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Campaign implements Parcelable {
    public double RaisedAmount;
    public double TargetAmount;
    public double DonationsTotalAmount;
    public int DonationsCount;
    public long Index;
    public long Id;
    public String Title;
    public String Description;
    public String StartDate;
    public String EndDate;
    public long CategoryId;
    public String CategoryName;
    public int CountryId;
    public String CountryName;
    public long AccountId;
    public NGO NGO;
    public int CurrencyId;
    public String CurrencyAbbreviation;
    public String StatusId;
    public String StatusName;
    public String RouteName;
    public String ImageURL;
    public String ImagePreviewURL;

    public Campaign() {
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled data carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write sequence is the wire format and differs from the declaration order. The Parcel
        // constructor must read the same types in exactly this order, or every later field is
        // misread. For example, swapping the two longs Index and Id would silently exchange their
        // values.
        dest.writeLong(Index);
        dest.writeLong(Id);
        dest.writeString(Title);
        dest.writeString(Description);
        dest.writeString(StartDate);
        dest.writeString(EndDate);
        dest.writeLong(AccountId);
        // Records the NGO's class name, then calls its own writeToParcel. A null NGO is written as
        // a null marker and reads back as null.
        dest.writeParcelable(NGO, flags);
        dest.writeLong(CategoryId);
        dest.writeString(CategoryName);
        dest.writeInt(CountryId);
        dest.writeString(CountryName);
        dest.writeDouble(TargetAmount);
        dest.writeInt(CurrencyId);
        dest.writeString(CurrencyAbbreviation);
        dest.writeDouble(DonationsTotalAmount);
        dest.writeInt(DonationsCount);
        dest.writeString(StatusId);
        dest.writeString(StatusName);
        dest.writeString(ImagePreviewURL);
        dest.writeString(ImageURL);
        dest.writeString(RouteName);
        // RaisedAmount goes last even though it is declared first. A new field must be added at
        // the same position here and in the Parcel constructor.
        dest.writeDouble(RaisedAmount);
    }

    /**
     * Android calls this to rebuild single Campaign objects and arrays from a Parcel.
     */
    public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel in) {
            return new Campaign(in);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };

    /**
     * Mirrors writeToParcel call for call. Each read uses the same width (long, int, double,
     * string) as the matching write, because a mismatch shifts every field after it.
     */
    public Campaign(Parcel in) {
        this.Index = in.readLong();
        this.Id = in.readLong();
        this.Title = in.readString();
        this.Description = in.readString();
        this.StartDate = in.readString();
        this.EndDate = in.readString();
        this.AccountId = in.readLong();
        // The class loader lets the Parcel resolve NGO's CREATOR from the class name written by
        // writeParcelable.
        this.NGO = in.readParcelable(NGO.class.getClassLoader());
        this.CategoryId = in.readLong();
        this.CategoryName = in.readString();
        this.CountryId = in.readInt();
        this.CountryName = in.readString();
        this.TargetAmount = in.readDouble();
        this.CurrencyId = in.readInt();
        this.CurrencyAbbreviation = in.readString();
        this.DonationsTotalAmount = in.readDouble();
        this.DonationsCount = in.readInt();
        this.StatusId = in.readString();
        this.StatusName = in.readString();
        this.ImagePreviewURL = in.readString();
        this.ImageURL = in.readString();
        this.RouteName = in.readString();
        this.RaisedAmount = in.readDouble();
    }

    /**
     * Owning organisation with an id and a name. Its only constructor reads from a Parcel.
     */
    public static class NGO implements Parcelable {
        public long Id;
        public String Name;

        public NGO(Parcel in) {
            this.Id = in.readLong();
            this.Name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Id then Name, the order the NGO Parcel constructor reads them.
            dest.writeLong(Id);
            dest.writeString(Name);
        }

        public static final Creator<NGO> CREATOR = new Creator<NGO>() {
            @Override
            public NGO createFromParcel(Parcel in) {
                return new NGO(in);
            }

            @Override
            public NGO[] newArray(int size) {
                return new NGO[size];
            }
        };
    }
}
