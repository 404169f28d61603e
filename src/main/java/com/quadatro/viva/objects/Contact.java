package com.quadatro.viva.objects;

/**
 * A contact as loaded for the tracking map: the contact profile plus the account id and the URL
 * of its thumbnail.
 */
public class Contact extends ContactInfo2 {

    public String thumbnailUrl;

    public long getAccountId() {
        return getId();
    }
}
