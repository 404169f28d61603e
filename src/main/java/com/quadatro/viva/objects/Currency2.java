/*
 * Currency record that Gson fills from JSON and that Android can pass between components as a
 * Parcelable. SerializedName maps id, name, code and symbol; the other fields use their Java
 * names. writeToParcel and the Parcel constructor must handle the same eleven fields in the same
 * order, because a Parcel carries no field names.
 */
package com.quadatro.viva.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.Locale;

public class Currency2 implements Parcelable {

    @SerializedName("id")
    public int currencyId;
    @SerializedName("name")
    public String name;
    @SerializedName("code")
    public String code;
    @SerializedName("symbol")
    public String symbol;
    public String prefix;
    public String suffix;
    public boolean enabled;
    public boolean primary;
    public boolean visible;
    public double rate;
    public char separator;

    public Currency2() {
    }

    public Currency2(Parcel parcel) {
        currencyId = parcel.readInt();
        name = parcel.readString();
        code = parcel.readString();
        symbol = parcel.readString();
        prefix = parcel.readString();
        suffix = parcel.readString();
        // Booleans travel as single bytes, 1 for true and 0 for false; any nonzero byte reads back
        // as true.
        enabled = (parcel.readByte() != 0);
        primary = (parcel.readByte() != 0);
        visible = (parcel.readByte() != 0);
        rate = parcel.readDouble();
        // The separator is written as an int and narrowed back to a char, so every char value
        // round-trips unchanged.
        separator = (char) parcel.readInt();
    }

    @Override
    public String toString() {
        // A null name yields "" rather than "null". Lower-casing uses Locale.US so the result does
        // not depend on the device locale.
        return name == null ? "" : name.toLowerCase(Locale.US);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(currencyId);
        parcel.writeString(name);
        parcel.writeString(code);
        parcel.writeString(symbol);
        parcel.writeString(prefix);
        parcel.writeString(suffix);
        parcel.writeByte((byte) (enabled ? 1 : 0));
        parcel.writeByte((byte) (primary ? 1 : 0));
        parcel.writeByte((byte) (visible ? 1 : 0));
        parcel.writeDouble(rate);
        parcel.writeInt(separator);
    }

    public static final Creator<Currency2> CREATOR = new Creator<Currency2>() {
        public Currency2 createFromParcel(Parcel parcel) {
            return new Currency2(parcel);
        }

        public Currency2[] newArray(int size) {
            return new Currency2[size];
        }
    };

}
