/*
 * A Parcelable id-name pair with an optional subtitle. Its getters turn a null name or subtitle
 * into an empty string. The parcel writes id, name, subtitle, and the Parcel constructor reads
 * them back in that same order.
 */
package com.quadatro.viva.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class NamedOption implements Parcelable {
    public long id;
    public String name;
    public String subtitle;

    public NamedOption(){

    }

    public NamedOption(long id, String name){
        this.id = id;
        this.name = name;
    }

    public NamedOption(long id, String name, String subtitle){
        this.id = id;
        this.name = name;
        this.subtitle = subtitle;
    }

    /**
     * Returns "" rather than null, so callers can use the text directly; the field itself may
     * still be null.
     */
    public String getName() {
        return this.name != null ? this.name : "";
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSubtitle() {
        return this.subtitle != null ? this.subtitle : "";
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the Parcel constructor: a long, then two strings, which may be
        // null.
        dest.writeLong(this.id);
        dest.writeString(this.name);
        dest.writeString(this.subtitle);
    }

    public NamedOption(Parcel in) {
        this.id = in.readLong();
        this.name = in.readString();
        this.subtitle = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a parcel and to size typed arrays.
     */
    public static final Parcelable.Creator<NamedOption> CREATOR = new Parcelable.Creator<NamedOption>() {
        @Override
        public NamedOption createFromParcel(Parcel source) {
            return new NamedOption(source);
        }

        @Override
        public NamedOption[] newArray(int size) {
            return new NamedOption[size];
        }
    };
}
