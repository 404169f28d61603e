/*
 * Bean for the details of one payment transaction: client and phone, product and price, points,
 * fees, discount, totals, card and code data, and a message. Every field is private with a plain
 * getter and setter, and nothing here derives one value from another. Under Gson, keys match the
 * field names exactly, except pinCode, which maps from the lower-case key pincode.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;

public class JawalPayment {
    /**
     * Numeric fields start at 0 and String fields at null until set; there is no constructor, so
     * an empty JawalPayment is a valid object holding those defaults.
     */
    private double cardBalance;
    private String cellNumber;
    private String clientName;
    private String code;
    /**
     * The spelling currencyAbreviation is also the JSON key Gson matches, and the getter and
     * setter names follow it; Gson ignores a key spelled any other way.
     */
    private String currencyAbreviation;
    private int currencyId;
    /**
     * expiryDate and transactionDateTime are kept as raw strings; this class neither parses nor
     * validates them.
     */
    private String expiryDate;
    private String message;
    private String paymentNumber;
    /**
     * The Java name is pinCode and the JSON key is pincode; renaming the field leaves the key
     * unchanged as long as the annotation stays.
     */
    @SerializedName("pincode")
    private String pinCode;
    /**
     * pointsAmount and totalPointsAmount are independent fields; no code here derives the total
     * from the per-item amount.
     */
    private double pointsAmount;
    private String productGenCode;
    private String productName;
    private double productPrice;
    private String serialNb;
    private String storeTransNumber;
    private double totalPointsAmount;
    /**
     * Stored as given, not computed from productPrice, transFees and transDiscount, so setting
     * those three does not change it.
     */
    private double totalToPayOnline;
    private double transDiscount;
    private double transFees;
    private String transactionDateTime;
    private String usageInstructions;

    public double getCardBalance() {
        return this.cardBalance;
    }

    public String getCellNumber() {
        return this.cellNumber;
    }

    public String getClientName() {
        return this.clientName;
    }

    public String getCode() {
        return this.code;
    }

    public String getCurrencyAbreviation() {
        return this.currencyAbreviation;
    }

    public int getCurrencyId() {
        return this.currencyId;
    }

    public String getExpiryDate() {
        return this.expiryDate;
    }

    public String getMessage() {
        return this.message;
    }

    public String getPaymentNumber() {
        return this.paymentNumber;
    }

    public String getPinCode() {
        return this.pinCode;
    }

    public double getPointsAmount() {
        return this.pointsAmount;
    }

    public String getProductGenCode() {
        return this.productGenCode;
    }

    public String getProductName() {
        return this.productName;
    }

    public double getProductPrice() {
        return this.productPrice;
    }

    public String getSerialNb() {
        return this.serialNb;
    }

    public String getStoreTransNumber() {
        return this.storeTransNumber;
    }

    public double getTotalPointsAmount() {
        return this.totalPointsAmount;
    }

    public double getTotalToPayOnline() {
        return this.totalToPayOnline;
    }

    public double getTransDiscount() {
        return this.transDiscount;
    }

    public double getTransFees() {
        return this.transFees;
    }

    public String getTransactionDateTime() {
        return this.transactionDateTime;
    }

    public String getUsageInstructions() {
        return this.usageInstructions;
    }

    /**
     * Setters store values unchanged, with no range or null checks; a negative balance or a null
     * string is kept as passed.
     */
    public void setCardBalance(double cardBalance) {
        this.cardBalance = cardBalance;
    }

    public void setCellNumber(String cellNumber) {
        this.cellNumber = cellNumber;
    }

    public void setClientName(String clientName) {
        this.clientName = clientName;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrencyAbreviation(String currencyAbreviation) {
        this.currencyAbreviation = currencyAbreviation;
    }

    public void setCurrencyId(int currencyId) {
        this.currencyId = currencyId;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPaymentNumber(String paymentNumber) {
        this.paymentNumber = paymentNumber;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setPointsAmount(double pointsAmount) {
        this.pointsAmount = pointsAmount;
    }

    public void setProductGenCode(String productGenCode) {
        this.productGenCode = productGenCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPrice(double productPrice) {
        this.productPrice = productPrice;
    }

    public void setSerialNb(String serialNb) {
        this.serialNb = serialNb;
    }

    public void setStoreTransNumber(String storeTransNumber) {
        this.storeTransNumber = storeTransNumber;
    }

    public void setTotalPointsAmount(double totalPointsAmount) {
        this.totalPointsAmount = totalPointsAmount;
    }

    public void setTotalToPayOnline(double totalToPayOnline) {
        this.totalToPayOnline = totalToPayOnline;
    }

    public void setTransDiscount(double transDiscount) {
        this.transDiscount = transDiscount;
    }

    public void setTransFees(double transFees) {
        this.transFees = transFees;
    }

    public void setTransactionDateTime(String transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }

    public void setUsageInstructions(String usageInstructions) {
        this.usageInstructions = usageInstructions;
    }
}
