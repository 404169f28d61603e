package com.quadatro.carpooling.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An error id and message carried through a Parcel. Inside this package the simple name Error
 * means this class, so java.lang.Error has to be written out in full.
 */
public class Error implements Parcelable {
	/**
	 * @uml.property  name="ErrorId"
	 */
	private int ErrorId;
	/**
	 * @uml.property  name="ErrorMs"
	 */
	private String ErrorMs;
	public Error(Parcel parcel){
		// Same order as writeToParcel: id, then message.
		ErrorId = parcel.readInt();
		ErrorMs = parcel.readString();
		
	}
	/**
	 * Getter of the property <tt>ErrorId</tt>
	 * @return  Returns the errorId.
	 * @uml.property  name="ErrorId"
	 */
	public int getErrorId() {
		return ErrorId;
	}
	/**
	 * Getter of the property <tt>ErrorMs</tt>
	 * @return  Returns the errorMs.
	 * @uml.property  name="ErrorMs"
	 */
	public String getErrorMs() {
		return ErrorMs;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(ErrorId);
		dest.writeString(ErrorMs);
	}
	public static final Parcelable.Creator<Error> CREATOR = new Parcelable.Creator<Error>() {
		
		@Override
		public Error createFromParcel(Parcel source) {
			return new Error(source);
		}
		
		@Override
		public Error[] newArray(int size) {
			return new Error[size];
		}
	};

}
