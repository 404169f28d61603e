/*
 * Holds the data of one transaction request: an amount, a service, a payment method and provider,
 * lists of product features and products, and an Identification, each with a getter and setter.
 * Three fields carry initial values that stay in place unless a setter replaces them, or a JSON
 * key does when Gson builds the object through the implicit no-argument constructor.
 */
package com.telsano.merchant.models;

import java.util.ArrayList;

public class Transaction {
    private double Amount;
    /**
     * The starting values are "F", 327 and 1 for CheckTerminalProducts, LogType and
     * PaymentProviderId, while ServiceId and PaymentMethod start at 0 and Amount at 0.0.
     */
    private String CheckTerminalProducts = "F";
    private String CouponPinCode;
    private String GSMNumber;
    private int LogType = 327;
    private int PaymentMethod;
    private int PaymentProviderId = 1;
    private int ServiceId;
    /**
     * Both lists are held by reference: the setters store the caller's list and the getters return
     * that same list, so later changes to it show through, and both stay null until set.
     */
    private ArrayList<ProductFeature> ProductFeatures;
    private ArrayList<ProductXML> ProductsXML;
    private Identification Identification;

    public double getAmount() {
        return Amount;
    }

    public String getCheckTerminalProducts() {
        return CheckTerminalProducts;
    }

    public String getCouponPinCode() {
        return CouponPinCode;
    }

    public String getGSMNumber() {
        return GSMNumber;
    }

    public com.telsano.merchant.models.Identification getIdentification() {
        return Identification;
    }

    public int getLogType() {
        return LogType;
    }

    public int getPaymentMethod() {
        return PaymentMethod;
    }

    public int getPaymentProviderId() {
        return PaymentProviderId;
    }

    public ArrayList<ProductFeature> getProductFeatures() {
        return ProductFeatures;
    }

    public ArrayList<ProductXML> getProductsXML() {
        return ProductsXML;
    }

    public int getServiceId() {
        return ServiceId;
    }

    public void setAmount(double amount) {
        Amount = amount;
    }

    public void setCheckTerminalProducts(String checkTerminalProducts) {
        CheckTerminalProducts = checkTerminalProducts;
    }

    public void setCouponPinCode(String couponPinCode) {
        CouponPinCode = couponPinCode;
    }

    public void setGSMNumber(String GSMNumber) {
        this.GSMNumber = GSMNumber;
    }

    public void setIdentification(com.telsano.merchant.models.Identification identification) {
        Identification = identification;
    }

    public void setLogType(int logType) {
        LogType = logType;
    }

    public void setPaymentMethod(int paymentMethod) {
        PaymentMethod = paymentMethod;
    }

    public void setPaymentProviderId(int paymentProviderId) {
        PaymentProviderId = paymentProviderId;
    }

    public void setProductFeatures(ArrayList<ProductFeature> productFeatures) {
        ProductFeatures = productFeatures;
    }

    /**
     * Sets ProductsXML, the list read back by getProductsXML, despite the singular setter name.
     */
    public void setProductXML(ArrayList<ProductXML> productsXML) {
        ProductsXML = productsXML;
    }

    public void setServiceId(int serviceId) {
        ServiceId = serviceId;
    }
}
