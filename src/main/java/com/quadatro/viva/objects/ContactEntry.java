package com.quadatro.viva.objects;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ContactEntry implements Parcelable {

    public static final String[] COLUMNS = {
            "_id",
            "identifier",
            "display_name",
            "time_stamp"
    };


    // Constructor
    public ContactEntry(){
        super();
    }

    public long getContactId() { return contactId; }
    public String getIdentifier() {return identifier;}
    public String getDisplayName() { return displayName; }
    public double getTimeStamp() { return timeStamp; }
    public String getPhotoUri() {return photoUri;}
    public int getStatus() {return status;}

    public void setContactId(long contactId) { this.contactId = contactId; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }
    public void setTimeStamp(double timeStamp) {this.timeStamp = timeStamp;}
    public void setIdentifier(String identifier) {this.identifier = identifier;}
    public void setPhotoUri (String photoUri) {this.photoUri = photoUri;}
    public void setStatus (int status) {this.status = status;}

    // Parcelable implementation
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeString(identifier);
        dest.writeString(displayName);
        dest.writeDouble(timeStamp);
        dest.writeString(photoUri);
        dest.writeInt(status);

    }

    public static final Creator<ContactEntry> CREATOR = new Creator<ContactEntry>() {
        @Override
        public ContactEntry createFromParcel(Parcel in) {
            return new ContactEntry(in);
        }

        @Override
        public ContactEntry[] newArray(int size) {
            return new ContactEntry[size];
        }
    };

    public ContactEntry(Parcel in) {
        contactId = in.readLong();
        identifier = in.readString();
        displayName = in.readString();
        timeStamp = in.readDouble();
        photoUri = in.readString();
        status = in.readInt();
    }

    public long contactId;
    public String identifier;
    public String displayName;
    public double timeStamp;
    public String photoUri;
    public int status;
}
