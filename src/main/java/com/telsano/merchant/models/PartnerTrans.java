/*
 * One row of a partner transaction list, filled by Gson from upper-case keys such as
 * STORE_TRANS_NUMBER and returned inside GetPartnerTrans. Amounts, fees, discount, extra charge
 * and net are primitive doubles, so a missing key reads as 0.0, while the text fields stay null.
 * Date-time, status and payment method are kept as strings exactly as received, with no parsing or
 * enum mapping.
 */
package com.telsano.merchant.models;

import com.google.gson.annotations.SerializedName;

public class PartnerTrans {
    /**
     * The annotations alone decide which key fills each field, so fields can be renamed freely,
     * but a changed key name leaves the field at its default.
     */
    @SerializedName("EXTRA_CHARGE")
    private double extraCharge;

    @SerializedName("MERCHANT")
    private String merchant;

    @SerializedName("NET")
    private double net;

    @SerializedName("SERVICE_NAME")
    private String Service;

    @SerializedName("STORE_TRANS_NUMBER")
    private String transactionNo;

    @SerializedName("STORE_TRANS_DATETIME")
    private String DateTime;

    /**
     * STORE_TRANS_AMOUNT fills amount. This class computes and checks no relation among amount,
     * fees, discount and net.
     */
    @SerializedName("STORE_TRANS_AMOUNT")
    private double amount;

    @SerializedName("TOTAL_FEES")
    private double fees;

    @SerializedName("PAYMENT_METHOD_NAME")
    private String paymentMethod;

    @SerializedName("TRANS_STATUS")
    private String status;

    @SerializedName("PRODUCT_DISCOUNT")
    private double discount;

    /**
     * The field name serail and its accessors are spelled as shown, and the JSON key they read is
     * REF_DEVICE_SERIAL.
     */
    @SerializedName("REF_DEVICE_SERIAL")
    private String serail;


    public double getAmount() {
        return amount;
    }

    public String getDateTime() {
        return DateTime;
    }

    public double getDiscount() {
        return discount;
    }

    public double getExtraCharge() {
        return extraCharge;
    }

    public double getFees() {
        return fees;
    }

    public String getMerchant() {
        return merchant;
    }

    public double getNet() {
        return net;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public String getSerail() {
        return serail;
    }

    public String getService() {
        return Service;
    }

    public String getStatus() {
        return status;
    }

    public String getTransactionNo() {
        return transactionNo;
    }


    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setDateTime(String dateTime) {
        DateTime = dateTime;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setExtraCharge(double extraCharge) {
        this.extraCharge = extraCharge;
    }

    public void setFees(double fees) {
        this.fees = fees;
    }

    public void setMerchant(String merchant) {
        this.merchant = merchant;
    }

    public void setNet(double net) {
        this.net = net;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setSerail(String serail) {
        this.serail = serail;
    }

    public void setService(String service) {
        Service = service;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTransactionNo(String transactionNo) {
        this.transactionNo = transactionNo;
    }
}
