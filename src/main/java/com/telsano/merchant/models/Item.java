/*
 * Describes one sold item: a product id with its pin code, serial and expiry, plus three int
 * values for logo, footer logo and ticket. Lists of items arrive from JSON through arrayFromJson,
 * a single item can be duplicated with the copy constructor, and items move between Android
 * components as a Parcelable. Under Gson's default naming the JSON keys must match the capitalised
 * field names, e.g. ProductId.
 */
package com.telsano.merchant.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

public class Item implements Parcelable {
    private long ProductId;
    private String PinCode;
    private String SerialNb;
    private String ExpiryDate;
    private int Logo;
    private int FooterLogo;
    private int Ticket;

    public Item() {
    }

    public static ArrayList<Item> arrayFromJson(String json) {
        Gson gson = new Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Item
        // objects rather than generic maps.
        TypeToken<ArrayList<Item>> typeToken = new TypeToken<ArrayList<Item>>() {
        };
        return gson.fromJson(json, typeToken.getType());
    }

    public String getExpiryDate() {
        return ExpiryDate;
    }

    public int getFooterLogo() {
        return FooterLogo;
    }

    public int getLogo() {
        return Logo;
    }

    public String getPinCode() {
        return PinCode;
    }

    public long getProductId() {
        return ProductId;
    }

    public String getSerialNb() {
        return SerialNb;
    }

    public int getTicket() {
        return Ticket;
    }

    public void setExpiryDate(String expiryDate) {
        ExpiryDate = expiryDate;
    }

    public void setFooterLogo(int footerLogo) {
        FooterLogo = footerLogo;
    }

    public void setLogo(int logo) {
        Logo = logo;
    }

    public void setPinCode(String pinCode) {
        PinCode = pinCode;
    }

    public void setProductId(long productId) {
        ProductId = productId;
    }

    public void setSerialNb(String serialNb) {
        SerialNb = serialNb;
    }

    public void setTicket(int ticket) {
        Ticket = ticket;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is one long, three strings, then three ints, and it must match the reads
        // in Item(Parcel) exactly. Adding or reordering a field on only one side shifts every
        // later value.
        dest.writeLong(this.ProductId);
        dest.writeString(this.PinCode);
        dest.writeString(this.SerialNb);
        dest.writeString(this.ExpiryDate);
        dest.writeInt(this.Logo);
        dest.writeInt(this.FooterLogo);
        dest.writeInt(this.Ticket);
    }

    /**
     * Copies each field from paramItem. The strings are shared references, which is harmless
     * because String is immutable.
     */
    public Item(Item paramItem) {
        ProductId = paramItem.getProductId();
        PinCode = paramItem.getPinCode();
        SerialNb = paramItem.getSerialNb();
        ExpiryDate = paramItem.getExpiryDate();
        Logo = paramItem.getLogo();
        FooterLogo = paramItem.getFooterLogo();
        Ticket = paramItem.getTicket();
    }

    public Item(Parcel in) {
        this.ProductId = in.readLong();
        this.PinCode = in.readString();
        this.SerialNb = in.readString();
        this.ExpiryDate = in.readString();
        this.Logo = in.readInt();
        this.FooterLogo = in.readInt();
        this.Ticket = in.readInt();
    }

    /**
     * Android looks up this public static CREATOR to rebuild items, and newArray returns an array
     * of nulls for the framework to fill.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
        @Override
        public Item createFromParcel(Parcel source) {
            return new Item(source);
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };
}
