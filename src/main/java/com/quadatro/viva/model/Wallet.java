/*
 * A record whose fields are public and read or written directly, with no accessors or checks, and
 * which can be passed through an Android Parcel. writeToParcel and the Parcel constructor share
 * one field order, which differs from the order the fields are declared in. CREATOR connects that
 * constructor to Android's unparceling. Apart from isFavorite, fields named like flags, such as
 * hasRefill and isMaster, are Strings and hold whatever text the source supplied.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Wallet implements Parcelable {
    public String walletName;
    public String hasRefill;
    public String isMaster;
    public long walletId;
    public String hasLoyalty;
    public String hasCoupon;
    public String hasTransfer;
    public long ownerStoreId;
    public String currency;
    public int behaviourId;
    public String activatedAt;
    public String excludedModules;
    public String additionalInfo;
    public String walletCustomData;
    /**
     * A primitive boolean, so it defaults to false; it is the only field sent through the Parcel
     * as a single byte.
     */
    public boolean isFavorite;
    public String hasVCoupon;
    public String hasTransferToCash;
    public String EnvironmentKey;
    public String walletDisplayName;
    public long currencyId;

    /**
     * Leaves Strings null and numbers at 0, for code that fills the public fields afterwards.
     */
    public Wallet() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.walletName);
        dest.writeString(this.hasRefill);
        dest.writeString(this.isMaster);
        dest.writeLong(this.walletId);
        dest.writeString(this.hasLoyalty);
        dest.writeString(this.hasCoupon);
        dest.writeString(this.hasTransfer);
        dest.writeLong(this.ownerStoreId);
        dest.writeString(this.currency);
        dest.writeInt(this.behaviourId);
        dest.writeString(this.activatedAt);
        dest.writeString(this.excludedModules);
        dest.writeString(this.additionalInfo);
        dest.writeString(this.walletCustomData);
        // The boolean is written as byte 1 or 0, and the reader treats any nonzero byte as true.
        dest.writeByte(this.isFavorite ? (byte) 1 : (byte) 0);
        // From here the write order departs from the declaration order: EnvironmentKey and
        // walletDisplayName go before hasVCoupon and hasTransferToCash. The constructor below must
        // read in this same sequence, or String values land in the wrong fields.
        dest.writeString(this.EnvironmentKey);
        dest.writeString(this.walletDisplayName);
        dest.writeString(this.hasVCoupon);
        dest.writeString(this.hasTransferToCash);
        dest.writeLong(this.currencyId);
    }

    public Wallet(Parcel in) {
        this.walletName = in.readString();
        this.hasRefill = in.readString();
        this.isMaster = in.readString();
        this.walletId = in.readLong();
        this.hasLoyalty = in.readString();
        this.hasCoupon = in.readString();
        this.hasTransfer = in.readString();
        this.ownerStoreId = in.readLong();
        this.currency = in.readString();
        this.behaviourId = in.readInt();
        this.activatedAt = in.readString();
        this.excludedModules = in.readString();
        this.additionalInfo = in.readString();
        this.walletCustomData = in.readString();
        this.isFavorite = in.readByte() != 0;
        this.EnvironmentKey = in.readString();
        this.walletDisplayName = in.readString();
        this.hasVCoupon = in.readString();
        this.hasTransferToCash = in.readString();
        this.currencyId = in.readLong();
    }

    /**
     * The Parcel constructor does the actual reading; this creator is the public static entry
     * point Android uses to rebuild a Wallet.
     */
    public static final Parcelable.Creator<Wallet> CREATOR = new Parcelable.Creator<Wallet>() {
        @Override
        public Wallet createFromParcel(Parcel source) {
            return new Wallet(source);
        }

        @Override
        public Wallet[] newArray(int size) {
            return new Wallet[size];
        }
    };
}
