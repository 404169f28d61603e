/*
 * Maps one account address from an XML element named account_addresses and carries it between
 * Android components as a Parcel. The Simple XML annotations fill each field from the element of
 * the same name. With strict set to false, unknown elements are skipped; with required false, a
 * missing element leaves the field at its Java default (null, 0 or 0.0). Country has no
 * annotation, so XML mapping never sets it, yet it is parcelled like the rest. getAddressString
 * builds a display line from Country and a few address parts.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "account_addresses", strict = false)
public class Address implements Parcelable {
    /**
     * This is boxed, unlike the other ids, so it can be null after XML mapping. writeToParcel
     * keeps a null id as null.
     */
    @Element(name = "ADDRESS_ID", required = false)
    public Long     ADDRESS_ID;
    @Element(name = "ACCOUNT_ID", required = false)
    public long     ACCOUNT_ID;
    @Element(name = "ADDRESS_TITLE", required = false)
    public String   ADDRESS_TITLE;
    @Element(name = "ADDRESS_TYPE", required = false)
    public int      ADDRESS_TYPE;
    @Element(name = "CONTACT_NAME", required = false)
    public String    CONTACT_NAME;
    @Element(name = "CONTACT_TELEPHONE", required = false)
    public String    CONTACT_TELEPHONE;
    @Element(name = "CONTACT_MOBILE", required = false)
    public String    CONTACT_MOBILE;
    @Element(name = "COUNTRY_ID", required = false)
    public int COUNTRY_ID;
    @Element(name = "DISTRICT_ID", required = false)
    public int       DISTRICT_ID;
    @Element(name = "CASA_ID", required = false)
    public int       CASA_ID;
    @Element(name = "TOWN_ID", required = false)
    public long       TOWN_ID;
    @Element(name = "STREET", required = false)
    public String         STREET;
    @Element(name = "BUILDING_NBR", required = false)
    public String         BUILDING_NBR;
    @Element(name = "ZIP_CODE", required = false)
    public String       ZIP_CODE;
    @Element(name = "UNIT_NBR", required = false)
    public String         UNIT_NBR;
    @Element(name = "UNIT_ADDITIONAL_NUMBER", required = false)
    public String         UNIT_ADDITIONAL_NUMBER;
    @Element(name = "POB", required = false)
    public String         POB;
    @Element(name = "GEOLOCATION_REF", required = false)
    public String         GEOLOCATION_REF;
    @Element(name = "LONGITUDE", required = false)
    public float        LONGITUDE;
    @Element(name = "LATITUDE", required = false)
    public float        LATITUDE;
    @Element(name = "ADDRESS_STATUS", required = false)
    public String        ADDRESS_STATUS;
    @Element(name = "IS_DEFAULT", required = false)
    public String        IS_DEFAULT;
    @Element(name = "ADDRESS_DESCRIPTION", required = false)
    public String         ADDRESS_DESCRIPTION;
    @Element(name = "ADDRESS_OWNER_TYPE_ID", required = false)
    public int      ADDRESS_OWNER_TYPE_ID;
    @Element(name = "STATE", required = false)
    public String    STATE;
    @Element(name = "CITY", required = false)
    public String    CITY;
    /**
     * Set outside XML mapping; it begins the string built by getAddressString and is the last
     * value written to the Parcel.
     */
    public String    Country;

    /**
     * No-argument constructor that leaves every field at its default until XML mapping or direct
     * assignment sets it.
     */
    public Address() {
    }
    /**
     * Joins Country with a non-empty STREET, a non-empty BUILDING_NBR and a non-null
     * CONTACT_MOBILE, separated by commas with no spaces. For example, Country "X", STREET "Main",
     * BUILDING_NBR "" and CONTACT_MOBILE "555" give "X,Main,555". Because concat is called on the
     * growing string that starts as Country, Country must be non-null whenever any later part is
     * appended. If nothing is appended, the result is Country itself, which may be null.
     */
    public String getAddressString() {
        String s = this.Country;
        if (!TextUtils.isEmpty(this.STREET))
            s = s.concat(",").concat(this.STREET);
        if (!TextUtils.isEmpty(this.BUILDING_NBR))
            s = s.concat(",").concat(this.BUILDING_NBR);
        // CONTACT_MOBILE is skipped when null, and an empty one leaves a trailing comma.
        if (this.CONTACT_MOBILE != null)
            s = s.concat(",").concat(this.CONTACT_MOBILE);
        return s;
    }

    @Override
    public int describeContents() {
        return 0;
    }
    /**
     * Writes every field in declaration order, each with the Parcel call for its type (long, int,
     * float or String). The Parcel constructor must read them back with the same calls in the same
     * order, or every later field receives the wrong bytes.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ADDRESS_ID is written as a value, so a null id is kept as null after parcelling.
        dest.writeValue(this.ADDRESS_ID);
        dest.writeLong(this.ACCOUNT_ID);
        dest.writeString(this.ADDRESS_TITLE);
        dest.writeInt(this.ADDRESS_TYPE);
        dest.writeString(this.CONTACT_NAME);
        dest.writeString(this.CONTACT_TELEPHONE);
        dest.writeString(this.CONTACT_MOBILE);
        dest.writeInt(this.COUNTRY_ID);
        dest.writeInt(this.DISTRICT_ID);
        dest.writeInt(this.CASA_ID);
        dest.writeLong(this.TOWN_ID);
        dest.writeString(this.STREET);
        dest.writeString(this.BUILDING_NBR);
        dest.writeString(this.ZIP_CODE);
        dest.writeString(this.UNIT_NBR);
        dest.writeString(this.UNIT_ADDITIONAL_NUMBER);
        dest.writeString(this.POB);
        dest.writeString(this.GEOLOCATION_REF);
        dest.writeFloat(this.LONGITUDE);
        dest.writeFloat(this.LATITUDE);
        dest.writeString(this.ADDRESS_STATUS);
        dest.writeString(this.IS_DEFAULT);
        dest.writeString(this.ADDRESS_DESCRIPTION);
        dest.writeInt(this.ADDRESS_OWNER_TYPE_ID);
        dest.writeString(this.STATE);
        dest.writeString(this.CITY);
        dest.writeString(this.Country);
    }
    /**
     * Rebuilds an address from a Parcel filled by writeToParcel. readValue returns Object and
     * needs a class loader, so the cast restores the boxed Long, including a null one.
     */
    public Address(Parcel in) {
        this.ADDRESS_ID                 =   (Long) in.readValue(Long.class.getClassLoader());
        this.ACCOUNT_ID                 =   in.readLong();
        this.ADDRESS_TITLE              =   in.readString();
        this.ADDRESS_TYPE               =   in.readInt();
        this.CONTACT_NAME               =   in.readString();
        this.CONTACT_TELEPHONE          =   in.readString();
        this.CONTACT_MOBILE             =   in.readString();
        this.COUNTRY_ID                 =   in.readInt();
        this.DISTRICT_ID                =   in.readInt();
        this.CASA_ID                    =   in.readInt();
        this.TOWN_ID                    =   in.readLong();
        this.STREET                     =   in.readString();
        this.BUILDING_NBR               =   in.readString();
        this.ZIP_CODE                   =   in.readString();
        this.UNIT_NBR                   =   in.readString();
        this.UNIT_ADDITIONAL_NUMBER     =   in.readString();
        this.POB                        =   in.readString();
        this.GEOLOCATION_REF            =   in.readString();
        this.LONGITUDE                  =   in.readFloat();
        this.LATITUDE                   =   in.readFloat();
        this.ADDRESS_STATUS              =   in.readString();
        this.IS_DEFAULT                 =   in.readString();
        this.ADDRESS_DESCRIPTION        =   in.readString();
        this.ADDRESS_OWNER_TYPE_ID      =   in.readInt();
        this.STATE                      =   in.readString();
        this.CITY                       =   in.readString();
        this.Country                    =   in.readString();
    }
    /**
     * Lets the platform recreate Address instances and arrays from a Parcel; it only forwards to
     * the Parcel constructor or allocates an array.
     */
    public static final Creator<Address> CREATOR= new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }
        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
