/*
 * Parcelable title and body pair. writeToParcel and the Parcel constructor keep title first and
 * body second; a new field must be added at the same position in both.
 */
package com.quadatro.viva.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Note implements Parcelable {

    public String title;
    public String body;

    public Note() {}

    public Note(Parcel parcel) {
        title = parcel.readString();
        body = parcel.readString();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(title);
        parcel.writeString(body);
    }

    /**
     * Lets Android rebuild a Note, or an array of them, from a Parcel.
     */
    public static final Creator<Note> CREATOR = new Creator<Note>() {
        public Note createFromParcel(Parcel parcel) {
            return new Note(parcel);
        }

        public Note[] newArray(int size) {
            return new Note[size];
        }
    };
}
