/*
 * A product with an id, price, name, description, rating and quantity that passes between Android
 * components as a Parcel. writeToParcel and the Parcel constructor must handle the six fields in
 * the same order, and toString yields only the description.
 */
package com.quadatro.viva.objects;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class Product2 implements Parcelable {
    public long productId;
    public double price;
    public String name;
    public String description;
    public double rating;
    public int quantity;

    // Constructor
    public Product2() {}

    @NonNull
    @Override
    public String toString() {
        // Any caller of toString, such as string concatenation, sees just the description text and
        // none of the other fields.
        return description;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The order long, double, string, string, double, int must match the reads in
        // Product2(Parcel) exactly.
        dest.writeLong(productId);
        dest.writeDouble(price);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeDouble(rating);
        dest.writeInt(quantity);
    }

    // CREATOR for the Parcelable protocol
    public static final Creator<Product2> CREATOR = new Creator<Product2>() {
        @Override
        public Product2 createFromParcel(Parcel in) {
            return new Product2(in);
        }

        @Override
        public Product2[] newArray(int size) {
            return new Product2[size];
        }
    };

    // Parcel'den okuma constructor'ı
    public Product2(Parcel in) {
        // Reading price before productId here would reinterpret the bytes of every field that
        // follows.
        productId = in.readLong();
        price = in.readDouble();
        name = in.readString();
        description = in.readString();
        rating = in.readDouble();
        quantity = in.readInt();
    }
}
