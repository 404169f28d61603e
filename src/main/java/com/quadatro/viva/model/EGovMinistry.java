/*
 * Plain ministry record: only Id is numeric. CountryId, TownId, ParentId, Longitude and Latitude
 * are Strings, so they need parsing before numeric use.
 */
package com.quadatro.viva.model;

public class EGovMinistry {
    public long Id;
    public String Name;
    public String CasaId;
    public String Email;
    public String Phone;
    public String Mobile;
    public String Address;
    public String TownId;
    public String CountryId;
    public String LogoLastModified;
    public String Code;
    public String Longitude;
    public String Latitude;
    public String ParentId;

    public EGovMinistry() {
    }
}
