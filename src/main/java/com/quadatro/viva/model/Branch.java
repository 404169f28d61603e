package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A partner branch with its contact details, location, media, support partners and a preview of
 * its products.
 */
public class Branch implements Parcelable {

    public long Id;
    public String Name;
    public String Address;
    public String Phone;
    public String EmailAddress;
    public String Url;
    public String CoordinatesX;
    public String CoordinatesY;
    public String LogoModifiedAt;
    public String Categories;
    public String OtherBranches;
    public ArrayList<Support> Supports;
    public ArrayList<Media> Medias;
    public ArrayList<ProductPreview> ProductsPreview;

    public Branch() {
    }

    /**
     * Must stay in step with writeToParcel: the fields in declaration order, then the three lists.
     */
    public Branch(Parcel in) {
        Id = in.readLong();
        Name = in.readString();
        Address = in.readString();
        Phone = in.readString();
        EmailAddress = in.readString();
        Url = in.readString();
        CoordinatesX = in.readString();
        CoordinatesY = in.readString();
        LogoModifiedAt = in.readString();
        Categories = in.readString();
        OtherBranches = in.readString();
        Supports = in.createTypedArrayList(Support.CREATOR);
        Medias = in.createTypedArrayList(Media.CREATOR);
        ProductsPreview = in.createTypedArrayList(ProductPreview.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(Id);
        dest.writeString(Name);
        dest.writeString(Address);
        dest.writeString(Phone);
        dest.writeString(EmailAddress);
        dest.writeString(Url);
        dest.writeString(CoordinatesX);
        dest.writeString(CoordinatesY);
        dest.writeString(LogoModifiedAt);
        dest.writeString(Categories);
        dest.writeString(OtherBranches);
        dest.writeTypedList(Supports);
        dest.writeTypedList(Medias);
        dest.writeTypedList(ProductsPreview);
    }

    public static final Parcelable.Creator<Branch> CREATOR = new Creator<Branch>() {
        @Override
        public Branch[] newArray(int size) {
            return new Branch[size];
        }

        @Override
        public Branch createFromParcel(Parcel source) {
            return new Branch(source);
        }
    };

    public static class Media implements Parcelable {
        public String Url;
        public String LastModified;

        public Media() {
        }

        public Media(Parcel in) {
            Url = in.readString();
            LastModified = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(Url);
            dest.writeString(LastModified);
        }

        public static final Parcelable.Creator<Media> CREATOR = new Creator<Media>() {
            @Override
            public Media[] newArray(int size) {
                return new Media[size];
            }

            @Override
            public Media createFromParcel(Parcel source) {
                return new Media(source);
            }
        };
    }

    public static class Support implements Parcelable {
        public long Id;
        public String Name;

        public Support() {
        }

        public Support(Parcel in) {
            Id = in.readLong();
            Name = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(Id);
            dest.writeString(Name);
        }

        public static final Parcelable.Creator<Support> CREATOR = new Creator<Support>() {
            @Override
            public Support[] newArray(int size) {
                return new Support[size];
            }

            @Override
            public Support createFromParcel(Parcel source) {
                return new Support(source);
            }
        };
    }
}
