/*
 * Describes one store payment, including cheque, card and transfer details, as public fields read
 * through getters. There are no setters, so values are assigned straight to the fields. The
 * getters return the fields unchanged, so String fields read null and numeric fields 0 until they
 * are assigned.
 */
package com.telsano.merchant.models;

public class StorePayment {
    public String BankName;
    public String CheckDueDate;
    public String CheckIssueDate;
    public String CheckIssuer;
    public String CheckNumber;
    public String CreditCardExpiry;
    public String CreditCardHolder;
    public String CreditCardNumber;
    public int CreditCardTypeId;
    public long Id;
    /**
     * IsBackPayment is a primitive boolean, so a payment whose flag was never assigned reads false
     * rather than null.
     */
    public boolean IsBackPayment;
    public int IssuedBank;
    public double PaymentAmount;
    public String PaymentDate;
    public String PaymentDescription;
    public String PaymentNumber;
    public String PaymentReference;
    public int PaymentStatusId;
    /**
     * PaymentTypeId stores the payment type as a number; the String Type field is separate and is
     * never derived from it or checked against it.
     */
    public int PaymentTypeId;
    public String Status;
    public String StoreFrom;
    public long StoreIdFrom;
    public String StoreTo;
    public String Type;
    public String Vendor;

    public String getBankName() {
        return this.BankName;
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

    public String getCreditCardExpiry() {
        return this.CreditCardExpiry;
    }

    public String getCreditCardHolder() {
        return this.CreditCardHolder;
    }

    public String getCreditCardNumber() {
        return this.CreditCardNumber;
    }

    public int getCreditCardTypeId() {
        return this.CreditCardTypeId;
    }

    public long getId() {
        return this.Id;
    }

    public int getIssuedBank() {
        return this.IssuedBank;
    }

    public double getPaymentAmount() {
        return this.PaymentAmount;
    }

    public String getPaymentDate() {
        return this.PaymentDate;
    }

    public String getPaymentDescription() {
        return this.PaymentDescription;
    }

    public String getPaymentNumber() {
        return this.PaymentNumber;
    }

    public String getPaymentReference() {
        return this.PaymentReference;
    }

    public int getPaymentStatusId() {
        return this.PaymentStatusId;
    }

    /**
     * Despite its name, this returns the numeric PaymentTypeId, not the String Type field; use
     * getType for the text.
     */
    public int getPaymentType() {
        return this.PaymentTypeId;
    }

    public String getStatus() {
        return this.Status;
    }

    public String getStoreFrom() {
        return this.StoreFrom;
    }

    public long getStoreIdFrom() {
        return this.StoreIdFrom;
    }

    public String getStoreTo() {
        return this.StoreTo;
    }

    public String getType() {
        return this.Type;
    }

    public String getVendor() {
        return this.Vendor;
    }

    /**
     * Exposes IsBackPayment with the is-prefix used for booleans; there is no get-prefixed getter
     * for it.
     */
    public boolean isBackPayment() {
        return this.IsBackPayment;
    }
}
