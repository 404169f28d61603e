/*
 * Holds one stock-out line as public fields, read and written directly with no accessors or
 * checks.
 */
package com.telsano.merchant.models;

public class StockOut {

    public double ProductDiscount;
    public long ProductId;
    public String ProductName;
    public double ProductPrice;
    public long ProductQuantity;

    public long ProviderId;
    public String ProviderName;
    public int ServiceId;
    public double Total;

}
