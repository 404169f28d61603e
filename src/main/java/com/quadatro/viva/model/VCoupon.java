/*
 * Parcelable coupon with an id, name, expiry date and the list of services it covers. The coupon
 * parcels its own fields and then its service list through writeTypedList, which relies on each
 * VCouponService writing itself. The constructor rebuilds that list with VCouponService.CREATOR,
 * so the nested and outer parcel code must stay in step.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VCoupon implements Parcelable {

    public long Id;
    public String Name;
    public String ExpiryDate;
    @SerializedName("Services")
    public ArrayList<VCouponService> Services;

    /**
     * Plain holder for one use of a coupon. It is not Parcelable, so it cannot go into a Parcel as
     * it stands.
     */
    public static class VCouponTransaction {

        public String Number;
        public String AccountName;
        public String ProfilePicUrl;
        public String DateTime;
    }

    public static class VCouponService implements Parcelable {
        public long Id;
        public String Name;
        public int Usage;
        public String Limit;
        public String LogoUrl;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int FLAG) {
            dest.writeLong(Id);
            dest.writeString(Name);
            dest.writeInt(Usage);
            dest.writeString(Limit);
            dest.writeString(LogoUrl);

        }

        public VCouponService(Parcel in) {
            Id = in.readLong();
            Name = in.readString();
            Usage = in.readInt();
            Limit = in.readString();
            LogoUrl = in.readString();

        }

        /**
         * VCoupon's constructor passes this creator to createTypedArrayList to rebuild each
         * service.
         */
        public static final Parcelable.Creator<VCouponService> CREATOR = new Parcelable.Creator<VCouponService>() {
            @Override
            public VCouponService createFromParcel(Parcel in) {
                return new VCouponService(in);
            }

            @Override
            public VCouponService[] newArray(int size) {
                return new VCouponService[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int FLAG) {
        dest.writeLong(Id);
        dest.writeString(Name);
        dest.writeString(ExpiryDate);
        // writeTypedList records the list size and then each element. A null list is marked so
        // that createTypedArrayList returns null on the other side rather than an empty list.
        dest.writeTypedList(Services);
    }

    public VCoupon(Parcel in) {
        Id = in.readLong();
        Name = in.readString();
        ExpiryDate = in.readString();
        // Must stay the last read to match writeToParcel. It uses the element CREATOR to rebuild
        // each service in list order.
        Services = in.createTypedArrayList(VCouponService.CREATOR);
    }

    /**
     * The framework calls this hook when unparceling a coupon; newArray returns an array of nulls.
     */
    public static final Parcelable.Creator<VCoupon> CREATOR = new Parcelable.Creator<VCoupon>() {
        @Override
        public VCoupon createFromParcel(Parcel in) {
            return new VCoupon(in);
        }

        @Override
        public VCoupon[] newArray(int size) {
            return new VCoupon[size];
        }
    };
}
