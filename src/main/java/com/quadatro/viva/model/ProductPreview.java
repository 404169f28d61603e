/*
 * Small Parcelable holding an id, a name, a URL and a logo last-modified string so it can be
 * passed between Android components. writeToParcel and the Parcel constructor handle the four
 * fields in the same order. The only constructor takes a Parcel, so plain Java code cannot create
 * an empty instance with new.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ProductPreview implements Parcelable{
	public long Id;
	public String Name;
	public String Url;
	public String LogoLastModified;
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	public static final Parcelable.Creator<ProductPreview> CREATOR = new Creator<ProductPreview>() {
		@Override
		public ProductPreview[] newArray(int size) {
			return new ProductPreview[size];
		}
		
		@Override
		public ProductPreview createFromParcel(Parcel source) {
			return new ProductPreview(source);
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(Id);
		dest.writeString(Name);
		dest.writeString(Url);
		dest.writeString(LogoLastModified);
	}
	
	public ProductPreview(Parcel in){
		Id = in.readLong();
		Name = in.readString();
		Url = in.readString();
		LogoLastModified = in.readString();
	}

}
