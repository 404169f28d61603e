/*
 * Holds a money transfer summary: the source and destination merchant names and a total amount.
 * TotalAmount is a primitive double, so an unset total is 0.0, while the names stay null until
 * set. The capitalised field names are what any name-based mapping would use.
 */
package com.telsano.merchant.models;

public class MoneyTransferModel {
    private String DestinationMerchantName;
    private String SourceMerchantName;
    private double TotalAmount;

    public String getDestinationMerchantName() {
        return DestinationMerchantName;
    }

    public String getSourceMerchantName() {
        return SourceMerchantName;
    }

    public double getTotalAmount() {
        return TotalAmount;
    }

    public void setDestinationMerchantName(String destinationMerchantName) {
        DestinationMerchantName = destinationMerchantName;
    }

    public void setSourceMerchantName(String sourceMerchantName) {
        SourceMerchantName = sourceMerchantName;
    }

    public void setTotalAmount(double totalAmount) {
        TotalAmount = totalAmount;
    }
}
