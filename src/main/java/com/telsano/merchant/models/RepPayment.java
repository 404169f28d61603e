/*
 * Holds a payment's vendor, its source and target store ids, general payment data, check fields,
 * credit card fields and a response code and message, and moves both through Gson JSON and Android
 * Parcels. Annotated fields map to fixed upper-case JSON keys. writeToParcel and the Parcel
 * constructor must handle the same fields in the same order and with matching types, and CREATOR
 * rebuilds instances through that constructor. The nullable Integer fields travel with writeValue
 * and readValue, so a null survives the round trip.
 */
package com.telsano.merchant.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RepPayment implements Parcelable {

    /**
     * Gson maps this field to the key "VENDOR_ID"; Vendor below has no annotation, so its key
     * follows Gson's naming policy for the field name.
     */
    @SerializedName("VENDOR_ID")
    private long VendorId;
    private String Vendor;

    @SerializedName("STORE_ID_FROM")
    private long StoreIdFrom;
    private String StoreFrom;

    /**
     * The key "STORE_PAYMENT_ID" fills StoreIdTo, so the JSON key and the field name differ;
     * renaming either side without the other breaks the mapping.
     */
    @SerializedName("STORE_PAYMENT_ID")
    private long StoreIdTo;
    private String StoreTo;

    /**
     * The key "PAYMENT_NUMBER" maps onto the camel-case field paymentNumber.
     */
    @SerializedName("PAYMENT_NUMBER")
    private String paymentNumber;

    /**
     * Boxed Integer, so a missing status id stays null; writeToParcel writes it with writeValue so
     * that the null also survives a Parcel.
     */
    private Integer statusId;
    private String status;

    private String PaymentReference;

    @SerializedName("PAYMENT_DATE")
    private String paymentDate;

    /**
     * Primitive double, so a missing "PAYMENT_AMOUNT" leaves 0.0, and a zero amount cannot be told
     * apart from an absent one.
     */
    @SerializedName("PAYMENT_AMOUNT")
    private double PaymentAmount;

    /**
     * Numeric type taken from "PAYMENT_TYPE_ID"; the text field Type below is stored separately
     * and is not derived from this number.
     */
    @SerializedName("PAYMENT_TYPE_ID")
    private int PaymentType;

    private String Type;
    private int CurrencyID;

    /**
     * Held as a string rather than a boolean, so callers compare its text.
     */
    @SerializedName("IS_BACK_PAYMENT")
    private String IsBackPayment;

    @SerializedName("PAYMENT_DESCRIPTION")
    private String Description;

    /**
     * Check payment properties
     */
    @SerializedName("CHECK_NUMBER")
    private String CheckNumber;

    @SerializedName("CHEQUE_ISSUER")
    private String CheckIssuer;

    /**
     * Unlike the check fields around it, this one has no annotation, so its JSON key is not one of
     * the fixed upper-case names.
     */
    private String CheckIssuerDueDate;

    /**
     * IssuedBank is a primitive int from "ISSUED_BANK", while bankId below is a nullable Integer
     * with no annotation; the two are stored and parceled on their own.
     */
    @SerializedName("ISSUED_BANK")
    private int IssuedBank;

    @SerializedName("CHECK_ISSUE_DATE")
    private String CheckIssueDate;

    @SerializedName("CHECK_DUE_DATE")
    private String CheckDueDate;

    private Integer bankId;
    /**
     * Credit card payment properties
     */
    @SerializedName("CREDIT_CARD_TYPE_ID")
    private Integer CreditCardType;

    @SerializedName("CREDIT_CARD_NUMBER")
    private String CreditCardNumber;

    @SerializedName("CREDIT_CARD_EXPIRY")
    private String CreditCardExpiry;

    @SerializedName("CREDIT_CARD_HOLDER")
    private String CreditCardHolder;

    private String CreditCardPin;

    /**
     * Custom messages and error code
     */
    private String responseMessage;
    /**
     * Primitive int that stays 0 until set, so a code of 0 cannot be told apart from one that was
     * never filled in.
     */
    private int responseCode;

    public Integer getBankId() {
        return bankId;
    }

    public String getCheckDueDate() {
        return CheckDueDate;
    }

    public String getCheckIssueDate() {
        return CheckIssueDate;
    }

    public String getCheckIssuer() {
        return CheckIssuer;
    }

    public String getCheckIssuerDueDate() {
        return CheckIssuerDueDate;
    }

    public String getCheckNumber() {
        return CheckNumber;
    }

    public String getCreditCardExpiry() {
        return CreditCardExpiry;
    }

    public String getCreditCardHolder() {
        return CreditCardHolder;
    }

    public String getCreditCardNumber() {
        return CreditCardNumber;
    }

    public String getCreditCardPin() {
        return CreditCardPin;
    }

    public Integer getCreditCardType() {
        return CreditCardType;
    }

    public int getCurrencyID() {
        return CurrencyID;
    }

    public String getDescription() {
        return Description;
    }

    public String getIsBackPayment() {
        return IsBackPayment;
    }

    public int getIssuedBank() {
        return IssuedBank;
    }

    public double getPaymentAmount() {
        return PaymentAmount;
    }

    public String getPaymentDate() {
        return paymentDate;
    }

    public String getPaymentNumber() {
        return paymentNumber;
    }

    public String getPaymentReference() {
        return PaymentReference;
    }

    public int getPaymentType() {
        return PaymentType;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getStatus() {
        return status;
    }

    public Integer getStatusId() {
        return statusId;
    }

    public String getStoreFrom() {
        return StoreFrom;
    }

    public long getStoreIdFrom() {
        return StoreIdFrom;
    }

    public long getStoreIdTo() {
        return StoreIdTo;
    }

    public String getStoreTo() {
        return StoreTo;
    }

    public String getType() {
        return Type;
    }

    public String getVendor() {
        return Vendor;
    }

    public long getVendorId() {
        return VendorId;
    }

    public void setBankId(Integer bankId) {
        this.bankId = bankId;
    }

    public void setCheckDueDate(String checkDueDate) {
        CheckDueDate = checkDueDate;
    }

    public void setCheckIssueDate(String checkIssueDate) {
        CheckIssueDate = checkIssueDate;
    }

    public void setCheckIssuer(String checkIssuer) {
        CheckIssuer = checkIssuer;
    }

    public void setCheckIssuerDueDate(String checkIssuerDueDate) {
        CheckIssuerDueDate = checkIssuerDueDate;
    }

    public void setCheckNumber(String checkNumber) {
        CheckNumber = checkNumber;
    }

    public void setCreditCardExpiry(String creditCardExpiry) {
        CreditCardExpiry = creditCardExpiry;
    }

    public void setCreditCardHolder(String creditCardHolder) {
        CreditCardHolder = creditCardHolder;
    }

    public void setCreditCardNumber(String creditCardNumber) {
        CreditCardNumber = creditCardNumber;
    }

    public void setCreditCardPin(String creditCardPin) {
        CreditCardPin = creditCardPin;
    }

    public void setCreditCardType(Integer creditCardType) {
        CreditCardType = creditCardType;
    }

    public void setCurrencyID(int currencyID) {
        CurrencyID = currencyID;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setIsBackPayment(String isBackPayment) {
        IsBackPayment = isBackPayment;
    }

    public void setIssuedBank(int issuedBank) {
        IssuedBank = issuedBank;
    }

    public void setPaymentAmount(double paymentAmount) {
        PaymentAmount = paymentAmount;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    public void setPaymentNumber(String paymentNumber) {
        this.paymentNumber = paymentNumber;
    }

    public void setPaymentReference(String paymentReference) {
        PaymentReference = paymentReference;
    }

    public void setPaymentType(int paymentType) {
        PaymentType = paymentType;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStatusId(Integer statusId) {
        this.statusId = statusId;
    }

    public void setStoreFrom(String storeFrom) {
        StoreFrom = storeFrom;
    }

    public void setStoreIdFrom(long storeIdFrom) {
        StoreIdFrom = storeIdFrom;
    }

    public void setStoreIdTo(long storeIdTo) {
        StoreIdTo = storeIdTo;
    }

    public void setStoreTo(String storeTo) {
        StoreTo = storeTo;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setVendor(String vendor) {
        Vendor = vendor;
    }

    public void setVendorId(long vendorId) {
        VendorId = vendorId;
    }

	/**
	 * Needed because declaring RepPayment(Parcel) removes Java's implicit default constructor;
	 * this gives callers and Gson a no-argument way to build an empty payment.
	 */
	public RepPayment(){

	}



    /**
     * Returns 0 because no field is a file descriptor, so no special content flag applies.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor reads back one for one;
     * adding, removing or reordering a write without the matching read shifts every later value
     * and corrupts the rebuilt object. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.VendorId);
        dest.writeString(this.Vendor);
        dest.writeLong(this.StoreIdFrom);
        dest.writeString(this.StoreFrom);
        dest.writeLong(this.StoreIdTo);
        dest.writeString(this.StoreTo);
        dest.writeString(this.paymentNumber);
        // writeValue rather than writeInt, so a null statusId is written with a type marker and
        // read back as null; writeInt would need unboxing, which throws NullPointerException on
        // null.
        dest.writeValue(this.statusId);
        dest.writeString(this.status);
        dest.writeString(this.PaymentReference);
        dest.writeString(this.paymentDate);
        dest.writeDouble(this.PaymentAmount);
        dest.writeInt(this.PaymentType);
        dest.writeString(this.Type);
        dest.writeInt(this.CurrencyID);
        dest.writeString(this.IsBackPayment);
        dest.writeString(this.Description);
        dest.writeString(this.CheckNumber);
        dest.writeString(this.CheckIssuer);
        dest.writeString(this.CheckIssuerDueDate);
        dest.writeInt(this.IssuedBank);
        dest.writeString(this.CheckIssueDate);
        dest.writeString(this.CheckDueDate);
        // bankId and CreditCardType are nullable Integers too, so they take writeValue for the
        // same reason as statusId.
        dest.writeValue(this.bankId);
        dest.writeValue(this.CreditCardType);
        dest.writeString(this.CreditCardNumber);
        dest.writeString(this.CreditCardExpiry);
        dest.writeString(this.CreditCardHolder);
        dest.writeString(this.CreditCardPin);
        dest.writeString(this.responseMessage);
        // responseCode is written last, so the constructor must read it last as well.
        dest.writeInt(this.responseCode);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, each with the matching type;
     * for example, after VendorId as a long and Vendor as a string, the third read is StoreIdFrom
     * as a long, matching the third write.
     */
    public RepPayment(Parcel in) {
        this.VendorId = in.readLong();
        this.Vendor = in.readString();
        this.StoreIdFrom = in.readLong();
        this.StoreFrom = in.readString();
        this.StoreIdTo = in.readLong();
        this.StoreTo = in.readString();
        this.paymentNumber = in.readString();
        // readValue returns Object, hence the cast; the Integer class loader is passed for
        // resolving the boxed value, and a null written by writeValue comes back as null.
        this.statusId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.status = in.readString();
        this.PaymentReference = in.readString();
        this.paymentDate = in.readString();
        this.PaymentAmount = in.readDouble();
        this.PaymentType = in.readInt();
        this.Type = in.readString();
        this.CurrencyID = in.readInt();
        this.IsBackPayment = in.readString();
        this.Description = in.readString();
        this.CheckNumber = in.readString();
        this.CheckIssuer = in.readString();
        this.CheckIssuerDueDate = in.readString();
        this.IssuedBank = in.readInt();
        this.CheckIssueDate = in.readString();
        this.CheckDueDate = in.readString();
        this.bankId = (Integer) in.readValue(Integer.class.getClassLoader());
        this.CreditCardType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.CreditCardNumber = in.readString();
        this.CreditCardExpiry = in.readString();
        this.CreditCardHolder = in.readString();
        this.CreditCardPin = in.readString();
        this.responseMessage = in.readString();
        this.responseCode = in.readInt();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild RepPayment objects from a
     * Parcel; createFromParcel hands the Parcel to the Parcel constructor.
     */
    public static final Parcelable.Creator<RepPayment> CREATOR = new Parcelable.Creator<RepPayment>() {
        @Override
        public RepPayment createFromParcel(Parcel source) {
            return new RepPayment(source);
        }

        @Override
        public RepPayment[] newArray(int size) {
            // Returns an array of the requested size whose slots are all null, as newArray is
            // expected to do for typed Parcelable arrays.
            return new RepPayment[size];
        }
    };
}
