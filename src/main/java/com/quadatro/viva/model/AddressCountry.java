/*
 * Describes a country used for addresses, with its ids and codes, the flags HasDistricts,
 * HasCasas, HasTowns and HasPostCode, and mall identifiers, and carries it through a Parcel.
 * writeToParcel and the Parcel constructor handle the fields in the same order and store each
 * boolean as one byte. The no-argument constructor leaves fields for direct assignment.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class AddressCountry implements Parcelable {
    public long Id;
    public String Name;
    public String Code;
    public String ISOCode2;
    public boolean HasDistricts;
    public boolean HasCasas;
    public boolean HasTowns;
    public boolean HasPostCode;
    public String EnvironmentKey;
    public long MallId;
    public String MallKey;

    /**
     * Leaves every field at its default (0, null or false) for the caller to assign.
     */
    public AddressCountry() {

    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Each flag is stored as a byte, 1 for true and 0 for false. The flags sit between the strings
     * and longs in the same order the Parcel constructor reads them.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.Id);
        dest.writeString(this.Name);
        dest.writeString(this.Code);
        dest.writeString(this.ISOCode2);
        dest.writeByte(this.HasDistricts ? (byte) 1 : (byte) 0);
        dest.writeByte(this.HasCasas ? (byte) 1 : (byte) 0);
        dest.writeByte(this.HasTowns ? (byte) 1 : (byte) 0);
        dest.writeByte(this.HasPostCode ? (byte) 1 : (byte) 0);
        dest.writeString(this.EnvironmentKey);
        dest.writeLong(this.MallId);
        dest.writeString(this.MallKey);
    }
    /**
     * Reads the fields in the order writeToParcel wrote them. A flag becomes true for any non-zero
     * byte, so a written 1 maps back to true and 0 to false.
     */
    public AddressCountry(Parcel in) {
        this.Id                         =   in.readLong();
        this.Name                       =   in.readString();
        this.Code                       =   in.readString();
        this.ISOCode2                   =   in.readString();
        this.HasDistricts               =   in.readByte() != 0;
        this.HasCasas                   =   in.readByte() != 0;
        this.HasTowns                   =   in.readByte() != 0;
        this.HasPostCode                =   in.readByte() != 0;
        this.EnvironmentKey             =   in.readString();
        this.MallId                     =   in.readLong();
        this.MallKey                    =   in.readString();

    }
    /**
     * Rebuilds instances from a Parcel through the Parcel constructor and allocates arrays for the
     * platform.
     */
    public static final Creator<AddressCountry> CREATOR= new Creator<AddressCountry>() {
        @Override
        public AddressCountry createFromParcel(Parcel source) {
            return new AddressCountry(source);
        }
        @Override
        public AddressCountry[] newArray(int size) {
            return new AddressCountry[size];
        }
    };
}
