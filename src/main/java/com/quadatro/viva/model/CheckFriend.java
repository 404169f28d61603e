/*
 * Holds a friend's check-in: id, display name, picture stamp, distance, X and Y coordinates and
 * check-in time. It is parcelled in one fixed field order. The Parcel constructor must read the
 * same sequence that writeToParcel writes, or the three adjacent doubles are assigned to the wrong
 * fields.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class CheckFriend implements Parcelable {
    public long Id;
    public String DisplayName;
    public String ProfilePicLastModified;
    public double Distance;
    public double X;
    public double Y;
    public String CheckinAt;

    public CheckFriend() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Distance, X and Y are written back to back as doubles. Reordering them on one side only
        // swaps their values with no error.
        dest.writeLong(Id);
        dest.writeString(DisplayName);
        dest.writeString(ProfilePicLastModified);
        dest.writeDouble(Distance);
        dest.writeDouble(X);
        dest.writeDouble(Y);
        dest.writeString(CheckinAt);
    }

    /**
     * Android calls this to rebuild single objects and arrays from a Parcel.
     */
    public static final Creator<CheckFriend> CREATOR = new Creator<CheckFriend>() {
        @Override
        public CheckFriend createFromParcel(Parcel in) {
            return new CheckFriend(in);
        }

        @Override
        public CheckFriend[] newArray(int size) {
            return new CheckFriend[size];
        }
    };

    /**
     * Mirrors writeToParcel: a long, two strings, three doubles, then a string.
     */
    public CheckFriend(Parcel in) {
        this.Id = in.readLong();
        this.DisplayName = in.readString();
        this.ProfilePicLastModified = in.readString();
        this.Distance = in.readDouble();
        this.X = in.readDouble();
        this.Y = in.readDouble();
        this.CheckinAt = in.readString();
    }
}
