/*
 * Holds the data of one transfer: amount, bill total, coupon PIN code, target cell number,
 * product, quantity, payment method and an Identification. Each value is stored and returned
 * unchanged through paired getters and setters.
 */
package com.telsano.merchant.models;

public class Transfer {
    /**
     * Amount and BillTotal are separate doubles, and no code here derives one from the other or
     * from Quantity, so callers must set each explicitly.
     */
    private double Amount;
    private double BillTotal;
    private String CouponPinCode;
    private String CellNbTo;
    /**
     * ProductId is a primitive long, and Quantity and PaymentMethod are primitive int, so any of
     * them left unset reads as 0.
     */
    private long ProductId;
    private int Quantity;
    private int PaymentMethod;
    private com.telsano.merchant.models.Identification Identification;

    public double getAmount() {
        return Amount;
    }

    public double getBillTotal() {
        return BillTotal;
    }

    public String getCellNbTo() {
        return CellNbTo;
    }

    public String getCouponPinCode() {
        return CouponPinCode;
    }

    public com.telsano.merchant.models.Identification getIdentification() {
        return Identification;
    }

    public int getPaymentMethod() {
        return PaymentMethod;
    }

    public long getProductId() {
        return ProductId;
    }

    public int getQuantity() {
        return Quantity;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public void setBillTotal(double billTotal) {
        BillTotal = billTotal;
    }

    public void setCellNbTo(String cellNbTo) {
        CellNbTo = cellNbTo;
    }

    public void setCouponPinCode(String couponPinCode) {
        CouponPinCode = couponPinCode;
    }

    public void setIdentification(com.telsano.merchant.models.Identification identification) {
        Identification = identification;
    }

    public void setPaymentMethod(int paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    public void setProductId(long productId) {
        ProductId = productId;
    }

    public void setQuantity(int quantity) {
        Quantity = quantity;
    }

}
