/*
 * Plain country record with its own id, an eGovId and a RefId.
 */
package com.quadatro.viva.model;

public class EGovCountry {
    public int Id;
    public String Name;
    public long eGovId;
    public long RefId;

    public EGovCountry() {
    }
}
