/*
 * Holds one contact row that can also stand for a person's share of a split bill, and passes
 * between Android components as a Parcel. Both sets of accessors read and write the same fields,
 * so setAmount and setTimeStamp overwrite each other, as do setId and setContactId. writeToParcel
 * and the Parcel constructor must handle the seven fields in the same order: contactId,
 * identifier, displayName, timeStamp, photoUri, status, accountId.
 */
package com.quadatro.viva.objects;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class ContactEntry implements Parcelable {

    /**
     * Names four columns only; photoUri, status and accountId have no entry in this array.
     */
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

    // As a share of a split bill: the id is the contact id, the amount is kept in timeStamp, the
    // avatar token in photoUri and the payment status in status; the account is its own value.
    public long getId() { return contactId; }
    /**
     * Writes contactId, so getContactId returns the same value afterwards; for example, setId(7)
     * makes getContactId() return 7.
     */
    public void setId(long id) { this.contactId = id; }
    public double getAmount() { return timeStamp; }
    public void setAmount(double amount) { this.timeStamp = amount; }
    public String getAvatarToken() { return photoUri; }
    public void setAvatarToken(String avatarToken) { this.photoUri = avatarToken; }
    public int getPaymentStatus() { return status; }
    public void setPaymentStatus(int paymentStatus) { this.status = paymentStatus; }
    public long getAccountId() { return accountId; }
    public void setAccountId(long accountId) { this.accountId = accountId; }

    // Parcelable implementation
    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written into the parcel.
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The write order here is a contract with ContactEntry(Parcel); moving the double ahead of
        // the strings would make the reader take the wrong bytes for every later field.
        dest.writeLong(contactId);
        dest.writeString(identifier);
        dest.writeString(displayName);
        dest.writeDouble(timeStamp);
        dest.writeString(photoUri);
        dest.writeInt(status);
        dest.writeLong(accountId);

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

    /**
     * Reads the fields back in exactly the order writeToParcel wrote them, so the parcel must come
     * from that method; strings written as null come back as null.
     */
    public ContactEntry(Parcel in) {
        contactId = in.readLong();
        identifier = in.readString();
        displayName = in.readString();
        timeStamp = in.readDouble();
        photoUri = in.readString();
        status = in.readInt();
        accountId = in.readLong();
    }

    public long contactId;
    public String identifier;
    public String displayName;
    public double timeStamp;
    public String photoUri;
    public int status;
    public long accountId;
}
