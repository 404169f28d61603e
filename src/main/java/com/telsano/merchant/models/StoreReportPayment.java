/*
 * Holds one payment row of a store report as a mutable bean: private fields, each with a getter
 * and setter that copy the value unchanged. Nothing is validated or derived. PaymentAmount and
 * RealAmount, PaymentType and PaymentTypeID, and FromStore and ToStore are independent values that
 * callers must keep consistent themselves. The back-payment flag is the only wrapper-typed field,
 * so among the non-String fields it alone can be null.
 */
package com.telsano.merchant.models;

public class StoreReportPayment {

    private String BankName;
    private String BankReference;
    private String CheckDueDate;
    private String CheckIssueDate;
    private String CheckIssuer;
    private String CheckNumber;
    private String CreditCardExpiryDate;
    private String CreditCardHolder;
    private String CreditCardNumber;
    /**
     * CreditCardTypeID is an int code with no range check; an unset value reads as 0.
     */
    private int CreditCardTypeID;
    private String Description;
    private String FromStore;
    /**
     * Boolean wrapper rather than boolean, so it stays null until setBackPayment is called, which
     * lets a missing value be told apart from false.
     */
    private Boolean IsBackPayment;
    /**
     * PaymentAmount and RealAmount are separate doubles, and neither setter touches the other. For
     * example, setting PaymentAmount to 100.0 leaves RealAmount at whatever it held, or 0.0 if it
     * was never set.
     */
    private double PaymentAmount;
    /**
     * PaymentCurrency is plain text; no amount is converted or tied to it here.
     */
    private String PaymentCurrency;
    private String PaymentDate;
    /**
     * PaymentID is a primitive long, so it reads 0 until set.
     */
    private long PaymentID;
    private String PaymentNumber;
    /**
     * PaymentType holds text while PaymentTypeID holds a number; the two are stored apart and
     * never cross-checked.
     */
    private String PaymentType;
    private int PaymentTypeID;
    private double RealAmount;
    private String Status;
    private String ToStore;
    private String VendorName;


    /**
     * Returns the raw Boolean, so the result may be null. Unboxing it into a boolean, as in if
     * (p.getBackPayment()), throws NullPointerException when the flag was never set.
     */
    public Boolean getBackPayment() {
        return this.IsBackPayment;
    }

    public String getBankName() {
        return this.BankName;
    }

    public String getBankReference() {
        return this.BankReference;
    }

    public String getCheckDueDate() {
        return this.CheckDueDate;
    }

    public String getCheckIssueDate() {
        return this.CheckIssueDate;
    }

    public String getCheckIssuer() {
        return this.CheckIssuer;
    }

    public String getCheckNumber() {
        return this.CheckNumber;
    }

    public String getCreditCardExpiryDate() {
        return this.CreditCardExpiryDate;
    }

    public String getCreditCardHolder() {
        return this.CreditCardHolder;
    }

    public String getCreditCardNumber() {
        return this.CreditCardNumber;
    }

    public int getCreditCardTypeID() {
        return this.CreditCardTypeID;
    }

    public String getDescription() {
        return this.Description;
    }

    public String getFromStore() {
        return this.FromStore;
    }

    public double getPaymentAmount() {
        return this.PaymentAmount;
    }

    public String getPaymentCurrency() {
        return this.PaymentCurrency;
    }

    public String getPaymentDate() {
        return this.PaymentDate;
    }

    public long getPaymentID() {
        return this.PaymentID;
    }

    public String getPaymentNumber() {
        return this.PaymentNumber;
    }

    public String getPaymentType() {
        return this.PaymentType;
    }

    public int getPaymentTypeID() {
        return this.PaymentTypeID;
    }

    public double getRealAmount() {
        return this.RealAmount;
    }

    public String getStatus() {
        return this.Status;
    }

    public String getToStore() {
        return this.ToStore;
    }

    public String getVendorName() {
        return this.VendorName;
    }

    /**
     * Accepts null, which puts the flag back into the unset state rather than setting it to false.
     */
    public void setBackPayment(Boolean backPayment) {
        this.IsBackPayment = backPayment;
    }

    public void setBankName(String bankName) {
        this.BankName = bankName;
    }

    public void setBankReference(String bankReference) {
        this.BankReference = bankReference;
    }

    public void setCheckDueDate(String checkDueDate) {
        this.CheckDueDate = checkDueDate;
    }

    public void setCheckIssueDate(String checkIssueDate) {
        this.CheckIssueDate = checkIssueDate;
    }

    public void setCheckIssuer(String checkIssuer) {
        this.CheckIssuer = checkIssuer;
    }

    public void setCheckNumber(String checkNumber) {
        this.CheckNumber = checkNumber;
    }

    public void setCreditCardExpiryDate(String creditCardExpiryDate) {
        this.CreditCardExpiryDate = creditCardExpiryDate;
    }

    public void setCreditCardHolder(String creditCardHolder) {
        this.CreditCardHolder = creditCardHolder;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        this.CreditCardNumber = creditCardNumber;
    }

    public void setCreditCardTypeID(int creditCardTypeId) {
        this.CreditCardTypeID = creditCardTypeId;
    }

    public void setDescription(String description) {
        this.Description = description;
    }

    public void setFromStore(String fromStore) {
        this.FromStore = fromStore;
    }

    public void setPaymentAmount(double paymentAmount) {
        this.PaymentAmount = paymentAmount;
    }

    public void setPaymentCurrency(String paymentCurrency) {
        this.PaymentCurrency = paymentCurrency;
    }

    public void setPaymentDate(String paymentDate) {
        this.PaymentDate = paymentDate;
    }

    public void setPaymentID(long paymentId) {
        this.PaymentID = paymentId;
    }

    public void setPaymentNumber(String paymentNumber) {
        this.PaymentNumber = paymentNumber;
    }

    public void setPaymentType(String paymentType) {
        this.PaymentType = paymentType;
    }

    public void setPaymentTypeID(int paymentTypeId) {
        this.PaymentTypeID = paymentTypeId;
    }

    public void setRealAmount(double realAmount) {
        this.RealAmount = realAmount;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public void setToStore(String toStore) {
        this.ToStore = toStore;
    }

    public void setVendorName(String vendorName) {
        this.VendorName = vendorName;
    }
}
