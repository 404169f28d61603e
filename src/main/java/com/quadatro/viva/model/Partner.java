package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Describes a partner (identity, contact details, coordinates as strings, logo timestamp, link,
 * wallet settings and parent or sub-partner links) that can be sent through an Android Parcel. The
 * only constructor is private and reads from a parcel, so code outside this class gets new
 * instances from CREATOR. writeToParcel and readFromParcel list the fields in the same sequence,
 * which ends with hasWallet, walletIdentificationType, HasSubPartner and ParentPartnerId rather
 * than following declaration order.
 */
public class Partner implements Parcelable {

    public long PARTNER_ID;
    public String PARTNER_NAME;
    public String PARTNER_ADDRESS;
    public String PARTNER_PHONE;
    public String PARTNER_EMAIL;
    public String PARTNER_LATITUDE;
    public String PARTNER_LONGTITUDE;
    public String PARTNER_CASA_TOWN;
    public String LogoLastModified;
    public String EXTERNAL_LINK;
    public long ParentPartnerId;
    public boolean HasSubPartner;
    public String hasWallet;
    public int walletIdentificationType;

    /**
     * Hands all reading to readFromParcel so the read order is kept in one place.
     */
    private Partner(Parcel in) {
        readFromParcel(in);
    }

    public static final Creator<Partner> CREATOR = new Creator<Partner>() {
        @Override
        public Partner createFromParcel(Parcel in) {
            return new Partner(in);
        }

        @Override
        public Partner[] newArray(int size) {
            return new Partner[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeLong(PARTNER_ID);
        parcel.writeString(PARTNER_NAME);
        parcel.writeString(PARTNER_ADDRESS);
        parcel.writeString(PARTNER_PHONE);
        parcel.writeString(PARTNER_EMAIL);
        parcel.writeString(PARTNER_LATITUDE);
        parcel.writeString(PARTNER_LONGTITUDE);
        parcel.writeString(PARTNER_CASA_TOWN);
        parcel.writeString(LogoLastModified);
        parcel.writeString(EXTERNAL_LINK);
        parcel.writeString(hasWallet);
        parcel.writeInt(walletIdentificationType);
        // Parcel has no boolean writer here, so true becomes the byte 1 and false the byte 0.
        parcel.writeByte((byte) (HasSubPartner ? 1:0));
        parcel.writeLong(ParentPartnerId);
    }

    /**
     * Must mirror writeToParcel step for step; for example, swapping the walletIdentificationType
     * and HasSubPartner reads would take one byte's worth from an int slot and corrupt every later
     * field.
     */
    private void readFromParcel(Parcel in){

        PARTNER_ID = in.readLong();
        PARTNER_NAME = in.readString();
        PARTNER_ADDRESS = in.readString();
        PARTNER_PHONE = in.readString();
        PARTNER_EMAIL = in.readString();
        PARTNER_LATITUDE = in.readString();
        PARTNER_LONGTITUDE = in.readString();
        PARTNER_CASA_TOWN = in.readString();
        LogoLastModified = in.readString();
        EXTERNAL_LINK = in.readString();
        hasWallet = in.readString();
        walletIdentificationType = in.readInt();
        // Treats any non-zero byte as true, matching the 1/0 written above.
        HasSubPartner = in.readByte() != 0;
        ParentPartnerId = in.readLong();
    }

}
