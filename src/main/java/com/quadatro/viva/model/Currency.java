package com.quadatro.viva.model;

/**
 * A catalog currency: name, abbreviation, two-letter ISO code and whether it is the default one.
 */
public class Currency {

    public long Id;
    public String Name;
    public String Abbreviation;
    public String ISOCode2;
    public boolean Default;
}
