/*
 * Carries an order summary and its product lines, and can be passed through an Android Parcel. The
 * writer and the parcel constructor handle the same six scalar fields in the same order, then the
 * product list. Each product in the list is written by Product.writeToParcel and rebuilt through
 * Product.CREATOR. Any field added to either class must go into both its writer and its reader at
 * the same position, or every value read after it shifts.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class OrderDetails implements Parcelable {

    public String StoreName;
    public String TransactionNumber;
    public String TransactionDate;
    public double Total;
    public String Currency;
    public int Platform;
    /**
     * Binds the JSON key "Products" to this list when Gson reads or writes the object.
     */
    @SerializedName("Products")
    public ArrayList<Product> Products;

    /**
     * Reads fields in exactly the order writeToParcel wrote them; the product list comes last and
     * is rebuilt element by element with Product.CREATOR.
     */
    public OrderDetails(Parcel in) {

        StoreName = in.readString();
        TransactionNumber = in.readString();
        TransactionDate = in.readString();
        Total = in.readDouble();
        Currency = in.readString();
        Platform = in.readInt();
        Products = in.createTypedArrayList(Product.CREATOR);
    }

    public static final Creator<OrderDetails> CREATOR = new Creator<OrderDetails>() {
        @Override
        public OrderDetails createFromParcel(Parcel in) {
            return new OrderDetails(in);
        }

        @Override
        public OrderDetails[] newArray(int size) {
            return new OrderDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeString(StoreName);
        parcel.writeString(TransactionNumber);
        parcel.writeString(TransactionDate);
        parcel.writeDouble(Total);
        parcel.writeString(Currency);
        parcel.writeInt(Platform);
        parcel.writeTypedList(Products);

    }

    /**
     * Leaves every field at its Java default, with Products null, for objects that are filled in
     * field by field.
     */
    public OrderDetails(){}

    /**
     * One product line of an order, parcelled on its own so the enclosing list can be written with
     * writeTypedList.
     */
    public static class Product implements Parcelable {

        public String Name;
        public String ExpDate;
        public String UsageInstructions;
        public double Quantity;
        public String Unit;
        public double Price;
        public String Pin;
        public String Serial;

        /**
         * Reads Name, Pin and Serial first, then the numbers and the remaining strings; this
         * differs from the field declaration order but matches writeToParcel.
         */
        public Product(Parcel in) {

            Name = in.readString();
            Pin = in.readString();
            Serial = in.readString();
            Quantity = in.readDouble();
            Unit = in.readString();
            Price = in.readDouble();
            ExpDate = in.readString();
            UsageInstructions = in.readString();
        }

        public Product(){}

        public static final Creator<Product> CREATOR = new Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel in) {
                return new Product(in);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {

            parcel.writeString(Name);
            parcel.writeString(Pin);
            parcel.writeString(Serial);
            parcel.writeDouble(Quantity);
            parcel.writeString(Unit);
            parcel.writeDouble(Price);
            parcel.writeString(ExpDate);
            parcel.writeString(UsageInstructions);

        }
    }
}
