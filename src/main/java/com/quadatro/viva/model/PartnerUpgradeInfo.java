package com.quadatro.viva.model;

/**
 * Holds three plain strings: an alert text and two codes.
 */
public class PartnerUpgradeInfo {

    public String alert;
    public String partnerCode;
    public String partnershipCode;
}
