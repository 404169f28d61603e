package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a product offered by a partner: prices, discount, points, quantity limits and step,
 * precision, feedback counts, unit, service and several "T"/other flag strings. It can be sent
 * through an Android Parcel: writeToParcel and readFromParcel handle all twenty-three fields in
 * one shared sequence that follows declaration order. The public no-argument constructor leaves
 * all fields at their defaults for objects filled field by field, while the private parcel
 * constructor serves CREATOR only.
 */
public class PartnerProduct implements Parcelable {

    public long PRODUCT_ID;
    public String PRODUCT_NAME;
    public String PRODUCT_DESCRIPTION;
    public double SALES_PRICE;
    public int CATEGORY_ID;
    public String FACE_PRICE;
    public double DISCOUNT;
    public int POINT;
    public double MIN_Q;
    public double MAX_Q;
    public double STEP_Q;
    public int PRECISION;
    public int SFEEDBACK_RATE;
    public int SFEEDBACK_REQ_NB;
    public String UNIT_NAME;
    public String HAS_FREE_SHIPPING;
    public String SERVICE_NAME;
    public int SERVICE_ID;
    public String HAS_ITEMS;
    public String CURRENCY;
    public String LogoModifiedAt;
    public int PRODUCT_SERVICE_ID;
    public String HasCoupon;

    public PartnerProduct() {
    }

    /**
     * Hands all reading to readFromParcel so the read order is kept in one place.
     */
    private PartnerProduct(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<PartnerProduct> CREATOR = new Creator<PartnerProduct>() {
        @Override
        public PartnerProduct createFromParcel(Parcel in) {
            return new PartnerProduct(in);
        }

        @Override
        public PartnerProduct[] newArray(int size) {
            return new PartnerProduct[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns true only when HAS_ITEMS is exactly "T"; "t", "F" or an empty string all give false,
     * and HAS_ITEMS must be non-null or the call throws NullPointerException.
     */
    public boolean getHasItem() {
        return HAS_ITEMS.equals("T");
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeLong(PRODUCT_ID);
        parcel.writeString(PRODUCT_NAME);
        parcel.writeString(PRODUCT_DESCRIPTION);
        parcel.writeDouble(SALES_PRICE);
        parcel.writeInt(CATEGORY_ID);
        parcel.writeString(FACE_PRICE);
        parcel.writeDouble(DISCOUNT);
        parcel.writeInt(POINT);
        parcel.writeDouble(MIN_Q);
        parcel.writeDouble(MAX_Q);
        parcel.writeDouble(STEP_Q);
        parcel.writeInt(PRECISION);
        parcel.writeInt(SFEEDBACK_RATE);
        parcel.writeInt(SFEEDBACK_REQ_NB);
        parcel.writeString(UNIT_NAME);
        parcel.writeString(HAS_FREE_SHIPPING);
        parcel.writeString(SERVICE_NAME);
        parcel.writeInt(SERVICE_ID);
        parcel.writeString(HAS_ITEMS);
        parcel.writeString(CURRENCY);
        parcel.writeString(LogoModifiedAt);
        parcel.writeInt(PRODUCT_SERVICE_ID);
        parcel.writeString(HasCoupon);

    }

    /**
     * Reads back in the same order the writer used; one misplaced read of a different type, say a
     * readInt where a double was written, misaligns every value after it.
     */
    private void readFromParcel(Parcel in) {

        PRODUCT_ID = in.readLong();
        PRODUCT_NAME = in.readString();
        PRODUCT_DESCRIPTION = in.readString();
        SALES_PRICE = in.readDouble();
        CATEGORY_ID = in.readInt();
        FACE_PRICE = in.readString();
        DISCOUNT = in.readDouble();
        POINT = in.readInt();
        MIN_Q = in.readDouble();
        MAX_Q = in.readDouble();
        STEP_Q = in.readDouble();
        PRECISION = in.readInt();
        SFEEDBACK_RATE = in.readInt();
        SFEEDBACK_REQ_NB = in.readInt();
        UNIT_NAME = in.readString();
        HAS_FREE_SHIPPING = in.readString();
        SERVICE_NAME = in.readString();
        SERVICE_ID = in.readInt();
        HAS_ITEMS = in.readString();
        CURRENCY = in.readString();
        LogoModifiedAt = in.readString();
        PRODUCT_SERVICE_ID = in.readInt();
        HasCoupon = in.readString();
    }

}
