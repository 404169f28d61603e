/*
 * Plain holder for one product line: count, name, description, estimated price and currency, plus
 * an isChecked selection flag.
 */
package com.quadatro.viva.model;

public class CampaignProduct {
    public long Id;
    public double Count;
    public String Name;
    public String Description;
    public double EstimatedPrice;
    public String CurrencyAbbreviation;
    public int Index;

    public boolean isChecked;
}
