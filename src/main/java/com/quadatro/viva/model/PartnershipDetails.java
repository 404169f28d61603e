package com.quadatro.viva.model;

/**
 * Holds a partner id, name and three URL strings as plain public fields.
 */
public class PartnershipDetails {

    public long PartnerId;
    public String PartnerName;
    public String LogoUrl;
    public String FlashNewsUrl;
    public String BackgroundUrl;
}
