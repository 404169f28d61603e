/*
 * Holds one campaign's figures in a single currency: target and raised amounts, donation count,
 * currency ids and the owning account and NGO ids. It is parcelled field by field in a fixed
 * order. toString yields the abbreviation, so the object can be shown directly wherever its string
 * form is displayed.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class CampaignCurrency implements Parcelable {
    public CampaignCurrency() {
    }

    /**
     * Sets only the abbreviation; every numeric field stays 0.
     */
    public CampaignCurrency(String abbreviation) {
        this.CurrencyAbbreviation = abbreviation;
    }

    /**
     * Returns the abbreviation, e.g. "USD", when it is non-null and non-empty. Otherwise it falls
     * back to Object's class-name-and-hash text.
     */
    @Override
    public String toString() {
        if (!TextUtils.isEmpty(CurrencyAbbreviation))
            return CurrencyAbbreviation;
        return super.toString();
    }

    public long Index;
    public long CampaignId;
    public long AccountId;
    public int CurrencyId;
    public int CurrencyISOCode;
    public String CurrencyAbbreviation;
    public int DonationsCount;
    public double TargetAmount;
    public double RaisedAmount;
    public long NGOId;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order and types here must match the Parcel constructor exactly: three longs, two
        // ints, a string, an int, two doubles, then a long.
        dest.writeLong(Index);
        dest.writeLong(CampaignId);
        dest.writeLong(AccountId);
        dest.writeInt(CurrencyId);
        dest.writeInt(CurrencyISOCode);
        dest.writeString(CurrencyAbbreviation);
        dest.writeInt(DonationsCount);
        dest.writeDouble(TargetAmount);
        dest.writeDouble(RaisedAmount);
        dest.writeLong(NGOId);
    }

    public static final Creator<CampaignCurrency> CREATOR = new Creator<CampaignCurrency>() {
        @Override
        public CampaignCurrency createFromParcel(Parcel in) {
            return new CampaignCurrency(in);
        }

        @Override
        public CampaignCurrency[] newArray(int size) {
            return new CampaignCurrency[size];
        }
    };

    /**
     * Reads back in the writeToParcel order; NGOId comes last.
     */
    public CampaignCurrency(Parcel in) {
        this.Index = in.readLong();
        this.CampaignId = in.readLong();
        this.AccountId = in.readLong();
        this.CurrencyId = in.readInt();
        this.CurrencyISOCode = in.readInt();
        this.CurrencyAbbreviation = in.readString();
        this.DonationsCount = in.readInt();
        this.TargetAmount = in.readDouble();
        this.RaisedAmount = in.readDouble();
        this.NGOId = in.readLong();
    }
}
