/*
 * Plain holder for a contact's latitude and longitude, kept as Strings that must be parsed before
 * any arithmetic.
 */
package com.quadatro.viva.model;

public class ContactLocation {
    public String CONTACT_LATITUDE;
    public String CONTACT_LONGITUDE;

    public ContactLocation() {
    }
}
