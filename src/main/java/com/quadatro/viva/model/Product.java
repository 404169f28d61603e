/*
 * Holds one product's listing data in public fields and carries it between Android components as a
 * Parcelable. writeToParcel writes all of the fields in a fixed sequence, and the Parcel
 * constructor, reached through CREATOR.createFromParcel, reads them back in that same sequence
 * with matching read types. Parcel stores no field names, so the two lists must change together or
 * every later field is read from the wrong bytes. The no-argument constructor leaves every field
 * at its Java default for code that fills them directly.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Product implements android.os.Parcelable {
	public long STORE;
    public long PRODUCT_ID;
    public String STORE_NAME;
    public String PRODUCT_NAME;
    public long CATEGORY_ID;
    public double SALES_PRICE;
    public double ACCOUNT_PRICE;
    public String PRODUCT_DESCRIPTION;
    public int DISCOUNT;    	
    public int POINT;
    public int FEEDBACK_REQ_N;
    public double FEEDBACK_RATE;
    public int SERVICE_ID;
    public long COUPON_ACCOUNT_ID;
    public double COUPON_AMOUNT;
    public String COUPON_CAPTION;
    public String PROD_ADDITIONAL_OBJECT_GUID;
    public String PRODUCT_OVERVIEW;
    public int AVAILABLE_STOCK;
    public double AVAILABLE_STOCK_PERCENTAGE;
    public String  LogoModifiedAt;
    public String  CURRENCY_ABBREVIATION;
    public int  HighlightedCategoryId;
    public String LogoUrl;
    public long DefaultBranchId;
    public String PartnerLogoUrl;
    public String PartnerLogoModifiedAt;
    public String UNIT_NAME;
    public long CURRENCY_ID;
	

	
	/**
	 * Returns 0 because no field holds a file descriptor, the only special content this flag
	 * reports.
	 */
	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * Android looks up this public static field by the exact name CREATOR to rebuild Product
	 * objects from a Parcel.
	 */
	public static final Parcelable.Creator<Product> CREATOR = new Creator<Product>() {
		@Override
		public Product[] newArray(int size) {
			// Returns an array of nulls of the requested size for the framework to fill.
			return new Product[size];
		}
		
		@Override
		public Product createFromParcel(Parcel source) {
			return new Product(source);
		}
	};
	public Product(){
		
	}
	/**
	 * Each typed write here must line up with the read at the same position in Product(Parcel), so
	 * a write added, removed or moved here needs the same change there; null strings pass through
	 * Parcel's writeString and readString as null.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(STORE);
		dest.writeLong(PRODUCT_ID);
		dest.writeString(STORE_NAME);
		dest.writeString(PRODUCT_NAME);
		dest.writeLong(CATEGORY_ID);
		dest.writeDouble(SALES_PRICE);
		dest.writeDouble(ACCOUNT_PRICE);
		dest.writeString(PRODUCT_DESCRIPTION);
		dest.writeInt(DISCOUNT);
		dest.writeInt(POINT);
		dest.writeInt(FEEDBACK_REQ_N);
		dest.writeDouble(FEEDBACK_RATE);
		dest.writeInt(SERVICE_ID);
		dest.writeLong(COUPON_ACCOUNT_ID);
		dest.writeDouble(COUPON_AMOUNT);
		dest.writeString(COUPON_CAPTION);
		dest.writeString(PROD_ADDITIONAL_OBJECT_GUID);
		dest.writeString(PRODUCT_OVERVIEW);
		dest.writeInt(AVAILABLE_STOCK);
		dest.writeDouble(AVAILABLE_STOCK_PERCENTAGE);
		dest.writeString(LogoModifiedAt);
		dest.writeString(CURRENCY_ABBREVIATION);
		dest.writeInt(HighlightedCategoryId);
		dest.writeString(LogoUrl);
		dest.writeLong(DefaultBranchId);
		dest.writeString(PartnerLogoUrl);
		dest.writeString(PartnerLogoModifiedAt);
		dest.writeString(UNIT_NAME);
		dest.writeLong(CURRENCY_ID);
	}
	
	/**
	 * Reads in exactly the write order above; e.g. swapping the writes of SALES_PRICE and
	 * ACCOUNT_PRICE without swapping these reads silently exchanges the two prices, while reading
	 * a long where an int was written shifts every field after it.
	 */
	public Product(Parcel in){
		STORE = in.readLong();
		PRODUCT_ID = in.readLong();
		STORE_NAME = in.readString();
		PRODUCT_NAME = in.readString();
		CATEGORY_ID = in.readLong();
		SALES_PRICE = in.readDouble();
		ACCOUNT_PRICE = in.readDouble();
		PRODUCT_DESCRIPTION = in.readString();
		DISCOUNT = in.readInt();
		POINT = in.readInt();
		FEEDBACK_REQ_N = in.readInt();
		FEEDBACK_RATE = in.readDouble();
		SERVICE_ID = in.readInt();
		COUPON_ACCOUNT_ID = in.readLong();
		COUPON_AMOUNT = in.readDouble();
		COUPON_CAPTION = in.readString();
		PROD_ADDITIONAL_OBJECT_GUID = in.readString();
		PRODUCT_OVERVIEW = in.readString();
		AVAILABLE_STOCK = in.readInt();
		AVAILABLE_STOCK_PERCENTAGE = in.readDouble();
		LogoModifiedAt = in.readString();
		CURRENCY_ABBREVIATION = in.readString();
		HighlightedCategoryId = in.readInt();
		LogoUrl = in.readString();
		DefaultBranchId = in.readLong();
		PartnerLogoUrl = in.readString();
		PartnerLogoModifiedAt = in.readString();
		UNIT_NAME = in.readString();
		CURRENCY_ID = in.readLong();
	}
}
