/*
 * Carries one electronic-voucher payment result as Gson reads it from JSON: a status code and
 * message, references for the payment and the store transaction, the issued pin code and serial,
 * product and client details, and the money figures. Fields with @SerializedName take their value
 * from the quoted JSON key, and the rest are matched by field name under Gson's default naming.
 * Every numeric field is boxed, so a key missing from the response leaves null rather than zero,
 * and callers must check before unboxing. The accessors only read and write fields, with no checks
 * or conversions.
 */
package com.telsano.merchant.models;

import com.google.gson.annotations.SerializedName;

public class EVPayment {
    private String code;
    private String message;
    /**
     * The response key is RefPaymentNumber, not paymentNumber, so the Java name can change freely
     * but editing the annotation changes which key fills this field.
     */
    @SerializedName("RefPaymentNumber")
    private String paymentNumber;
    /**
     * The JSON uses lower-case pincode, so without this annotation the camel-case field would stay
     * null.
     */
    @SerializedName("pincode")
    private String pinCode;
    @SerializedName("StoreTransNumber")
    private String storeTransNumber;
    /**
     * Boxed Integer, so an absent API_ID reads as null and getApiId().intValue() on such a
     * response throws NullPointerException.
     */
    @SerializedName("API_ID")
    private Integer apiId;
    /**
     * The JSON key is plural ExtraInfos while the field is singular, and the value is kept as one
     * raw string with no parsing.
     */
    @SerializedName("ExtraInfos")
    private String extraInfo;
    private String productGenCode;
    /**
     * Amounts such as cardBalance, productPrice, transDiscount and transFees are doubles, so sums
     * over them carry binary rounding, e.g. 0.1 + 0.2 gives 0.30000000000000004.
     */
    private Double cardBalance;
    private Integer currencyId;
    /**
     * The annotation keeps the key's spelling currencyAbreviation, with one b, so the field itself
     * can use the corrected spelling.
     */
    @SerializedName("currencyAbreviation")
    private String currencyAbbreviation;
    private Double pointsAmount;
    /**
     * Date-time and expiry values stay strings exactly as sent, and no format is assumed or
     * checked here.
     */
    private String transactionDateTime;
    private Double totalPointsAmount;
    private String usageInstructions;
    private String expiryDate;
    private String productName;
    private String cellNumber;
    /**
     * Mapped from TotalToPayOnline with a capital T, so a response using totalToPayOnline would
     * leave this null.
     */
    @SerializedName("TotalToPayOnline")
    private Double totalToPayOnline;
    private Double productPrice;
    private String clientName;
    private Double transDiscount;
    private String serialNb;
    private Double transFees;

    public Integer getApiId() {
        return apiId;
    }

    public Double getCardBalance() {
        return cardBalance;
    }

    public String getCellNumber() {
        return cellNumber;
    }

    public String getClientName() {
        return clientName;
    }

    public String getCode() {
        return code;
    }

    public String getCurrencyAbbreviation() {
        return currencyAbbreviation;
    }

    public Integer getCurrencyId() {
        return currencyId;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public String getMessage() {
        return message;
    }

    public String getPaymentNumber() {
        return paymentNumber;
    }

    public String getPinCode() {
        return pinCode;
    }

    public Double getPointsAmount() {
        return pointsAmount;
    }

    public String getProductGenCode() {
        return productGenCode;
    }

    public String getProductName() {
        return productName;
    }

    public Double getProductPrice() {
        return productPrice;
    }

    public String getSerialNb() {
        return serialNb;
    }

    public String getStoreTransNumber() {
        return storeTransNumber;
    }

    public Double getTotalPointsAmount() {
        return totalPointsAmount;
    }

    public Double getTotalToPayOnline() {
        return totalToPayOnline;
    }

    public Double getTransDiscount() {
        return transDiscount;
    }

    public Double getTransFees() {
        return transFees;
    }

    public String getTransactionDateTime() {
        return transactionDateTime;
    }

    public String getUsageInstructions() {
        return usageInstructions;
    }

    public void setApiId(Integer apiId) {
        this.apiId = apiId;
    }

    public void setCardBalance(Double cardBalance) {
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

    public void setCurrencyAbbreviation(String currencyAbbreviation) {
        this.currencyAbbreviation = currencyAbbreviation;
    }

    public void setCurrencyId(Integer currencyId) {
        this.currencyId = currencyId;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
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

    public void setPointsAmount(Double pointsAmount) {
        this.pointsAmount = pointsAmount;
    }

    public void setProductGenCode(String productGenCode) {
        this.productGenCode = productGenCode;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setProductPrice(Double productPrice) {
        this.productPrice = productPrice;
    }

    public void setSerialNb(String serialNb) {
        this.serialNb = serialNb;
    }

    public void setStoreTransNumber(String storeTransNumber) {
        this.storeTransNumber = storeTransNumber;
    }

    public void setTotalPointsAmount(Double totalPointsAmount) {
        this.totalPointsAmount = totalPointsAmount;
    }

    public void setTotalToPayOnline(Double totalToPayOnline) {
        this.totalToPayOnline = totalToPayOnline;
    }

    public void setTransDiscount(Double transDiscount) {
        this.transDiscount = transDiscount;
    }

    public void setTransFees(Double transFees) {
        this.transFees = transFees;
    }

    public void setTransactionDateTime(String transactionDateTime) {
        this.transactionDateTime = transactionDateTime;
    }

    public void setUsageInstructions(String usageInstructions) {
        this.usageInstructions = usageInstructions;
    }
}
