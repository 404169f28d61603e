package com.quadatro.viva.model;

/**
 * A branch as listed under its partner: name, address, logo URL and logo date.
 */
public class BranchPreview {

    public long Id;
    public String Name;
    public String Address;
    public String Url;
    public String LogoModifiedAt;
}
