package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a short partner listing entry (id, name, categories text, average cost, URL, logo
 * timestamp, default branch, sub-partner flag and a rating) that can be sent through an Android
 * Parcel. The parcel constructor and writeToParcel share one sequence in which RatingOnFive comes
 * right after AverageCost, ahead of Url, unlike the declaration order. The no-argument constructor
 * leaves all fields at their defaults.
 */
public class PreviewPartner implements Parcelable {

    public long Id;
    public String Name;
    public String Categories;
    public String AverageCost;
    public String Url;
    public String LogoLastModified;
    public long DefaultBranchId;
    public boolean HasSubPartner;
    public int RatingOnFive;

    /**
     * Reads the rating as an int between AverageCost and Url, mirroring writeToParcel; a mismatch
     * here would read string data as an int and misalign everything after it.
     */
    public PreviewPartner(Parcel in) {
        Id = in.readLong();
        Name = in.readString();
        Categories = in.readString();
        AverageCost = in.readString();
        RatingOnFive = in.readInt();
        Url = in.readString();
        LogoLastModified = in.readString();
        // Any non-zero byte means true, matching the 1/0 byte the writer emits.
        HasSubPartner = in.readByte() != 0;
        DefaultBranchId = in.readLong();
    }

    public static final Creator<PreviewPartner> CREATOR = new Creator<PreviewPartner>() {
        @Override
        public PreviewPartner createFromParcel(Parcel in) {
            return new PreviewPartner(in);
        }

        @Override
        public PreviewPartner[] newArray(int size) {
            return new PreviewPartner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(Id);
        parcel.writeString(Name);
        parcel.writeString(Categories);
        parcel.writeString(AverageCost);
        parcel.writeInt(RatingOnFive);
        parcel.writeString(Url);
        parcel.writeString(LogoLastModified);
        // Parcel has no boolean writer here, so true becomes the byte 1 and false the byte 0.
        parcel.writeByte((byte) (HasSubPartner ? 1:0));
        parcel.writeLong(DefaultBranchId);
    }

    public PreviewPartner(){}
}
