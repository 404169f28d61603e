/*
 * Groups four request and response shapes as static nested classes: a confirm-sale response that
 * can travel between Android components as a Parcel, a pay-bill request and response, and a
 * pay-bill QR payload. The outer class holds no state and is only a namespace, so each nested type
 * is created directly, for example new VRTmodel.PayBillRequest(). Only ConfirmSaleResponse has
 * Parcel code, and its write and read methods must list the fields in the same order.
 */
package com.telsano.merchant.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VRTmodel {

    /**
     * Implements Parcelable so it can be put in an Intent or Bundle, and the Parcel holds values
     * by position, not by name.
     */
    public static class ConfirmSaleResponse implements Parcelable {
        private String TransactionNumber;
        private String ProductName;
        private Double TransactionTotal;
        private Double TransactionDiscount;
        private Double TransactionFees;
        private int PaymentMethod;
        private String TransactionDate;
        private int ErrorID;
        private String ErrorMessage;

        /**
         * The empty constructor builds an object for setters or Gson to fill, while the Parcel
         * constructor below is the one CREATOR uses.
         */
        public ConfirmSaleResponse() {
        }

        public int getErrorID() {
            return ErrorID;
        }

        public String getErrorMessage() {
            return ErrorMessage;
        }

        public int getPaymentMethod() {
            return PaymentMethod;
        }

        public String getProductName() {
            return ProductName;
        }

        public String getTransactionDate() {
            return TransactionDate;
        }

        public Double getTransactionDiscount() {
            return TransactionDiscount;
        }

        public Double getTransactionFees() {
            return TransactionFees;
        }

        public String getTransactionNumber() {
            return TransactionNumber;
        }

        public Double getTransactionTotal() {
            return TransactionTotal;
        }

        public void setErrorID(int errorID) {
            ErrorID = errorID;
        }

        public void setErrorMessage(String errorMessage) {
            ErrorMessage = errorMessage;
        }

        public void setPaymentMethod(int paymentMethod) {
            PaymentMethod = paymentMethod;
        }

        public void setProductName(String productName) {
            ProductName = productName;
        }

        public void setTransactionDate(String transactionDate) {
            TransactionDate = transactionDate;
        }

        public void setTransactionDiscount(Double transactionDiscount) {
            TransactionDiscount = transactionDiscount;
        }

        public void setTransactionFees(Double transactionFees) {
            TransactionFees = transactionFees;
        }

        public void setTransactionNumber(String transactionNumber) {
            TransactionNumber = transactionNumber;
        }

        public void setTransactionTotal(Double transactionTotal) {
            TransactionTotal = transactionTotal;
        }

        /**
         * Returns 0 because the object contains no file descriptors.
         */
        public int describeContents() {
            return 0;
        }

        /**
         * Writes in the fixed order number, product name, total, discount, fees, date, payment
         * method, error ID, error message, which differs from the field declaration order. The
         * constructor and readFromParcel read in exactly this order, so adding or moving a field
         * means changing all three together, or every later value is read into the wrong field.
         */
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(TransactionNumber);
            dest.writeString(ProductName);
            // writeValue is used for the three Double totals because it writes a type tag before
            // the value and so can carry null, which writeDouble cannot.
            dest.writeValue(TransactionTotal);
            dest.writeValue(TransactionDiscount);
            dest.writeValue(TransactionFees);
            dest.writeString(TransactionDate);
            dest.writeInt(PaymentMethod);
            dest.writeInt(ErrorID);
            dest.writeString(ErrorMessage);
        }

        /**
         * Refills an existing instance from a Parcel with the same sequence as the Parcel
         * constructor, so the two must stay identical.
         */
        public void readFromParcel(Parcel in) {
            TransactionNumber = in.readString();
            ProductName = in.readString();
            // readValue returns an Object that is cast back to Double, and a null written by
            // writeToParcel comes back as null.
            TransactionTotal = (Double) in.readValue(Double.class.getClassLoader());
            TransactionDiscount = (Double) in.readValue(Double.class.getClassLoader());
            TransactionFees = (Double) in.readValue(Double.class.getClassLoader());
            TransactionDate = in.readString();
            PaymentMethod = in.readInt();
            ErrorID = in.readInt();
            ErrorMessage = in.readString();
        }

        /**
         * Android looks up this public static final field named CREATOR when unparceling, so it
         * must keep that exact name and those modifiers, and newArray backs Parcel array reads.
         */
        public static final Parcelable.Creator<ConfirmSaleResponse> CREATOR = new Parcelable.Creator<ConfirmSaleResponse>() {
            public ConfirmSaleResponse createFromParcel(Parcel source) {
                return new ConfirmSaleResponse(source);
            }

            public ConfirmSaleResponse[] newArray(int size) {
                return new ConfirmSaleResponse[size];
            }
        };

        public ConfirmSaleResponse(Parcel in) {
            TransactionNumber = in.readString();
            ProductName = in.readString();
            TransactionTotal = (Double) in.readValue(Double.class.getClassLoader());
            TransactionDiscount = (Double) in.readValue(Double.class.getClassLoader());
            TransactionFees = (Double) in.readValue(Double.class.getClassLoader());
            TransactionDate = in.readString();
            PaymentMethod = in.readInt();
            ErrorID = in.readInt();
            ErrorMessage = in.readString();
        }
    }

    /**
     * Pay-bill request with a boxed MerchantID and BillTotal but primitive short PaymentMethod and
     * AuthType, which read as 0 when unset.
     */
    public static class PayBillRequest {
        private Long MerchantID;
        private String CouponPinCode;
        private String TerminalID;
        private short PaymentMethod;
        private Double BillTotal;
        private short AuthType;
        private String AuthValue1;
        private String AuthValue2;

        public short getAuthType() {
            return AuthType;
        }

        public String getAuthValue1() {
            return AuthValue1;
        }

        public String getAuthValue2() {
            return AuthValue2;
        }

        public Double getBillTotal() {
            return BillTotal;
        }

        public String getCouponPinCode() {
            return CouponPinCode;
        }

        /**
         * Unboxes the Long field into a primitive long, so calling this before setMerchantID
         * throws NullPointerException.
         */
        public long getMerchantID() {
            return MerchantID;
        }

        public short getPaymentMethod() {
            return PaymentMethod;
        }

        public String getTerminalID() {
            return TerminalID;
        }

        public void setAuthType(short authType) {
            AuthType = authType;
        }

        public void setAuthValue1(String authValue1) {
            AuthValue1 = authValue1;
        }

        public void setAuthValue2(String authValue2) {
            AuthValue2 = authValue2;
        }

        public void setBillTotal(Double billTotal) {
            BillTotal = billTotal;
        }

        public void setCouponPinCode(String couponPinCode) {
            CouponPinCode = couponPinCode;
        }

        public void setMerchantID(Long merchantID) {
            MerchantID = merchantID;
        }

        public void setPaymentMethod(short paymentMethod) {
            PaymentMethod = paymentMethod;
        }

        public void setTerminalID(String terminalID) {
            TerminalID = terminalID;
        }
    }

    /**
     * Pay-bill response holding the transaction number and card details as text, and
     * CardExpiration and DateTimeFormat are not parsed here.
     */
    public static class PayBillResponse {
        private String TransactionNumber;
        private String CardTypeName;
        private String CardExpiration;
        private String DateTimeFormat;

        public String getCardExpiration() {
            return CardExpiration;
        }

        public String getCardTypeName() {
            return CardTypeName;
        }

        public String getDateTimeFormat() {
            return DateTimeFormat;
        }

        public String getTransactionNumber() {
            return TransactionNumber;
        }

        public void setCardExpiration(String cardExpiration) {
            CardExpiration = cardExpiration;
        }

        public void setCardTypeName(String cardTypeName) {
            CardTypeName = cardTypeName;
        }

        public void setDateTimeFormat(String dateTimeFormat) {
            DateTimeFormat = dateTimeFormat;
        }

        public void setTransactionNumber(String transactionNumber) {
            TransactionNumber = transactionNumber;
        }
    }

    /**
     * Gson writes and reads these fields under the keys "bval", "pval" and "val" instead of the
     * Java names, so those keys, not the field names, must match the other side.
     */
    public static class PayBillRequestQR {
        @SerializedName("bval")
        private String BeneficiaryData;
        @SerializedName("pval")
        private String Pin;
        /**
         * The amount is kept as a string, so its formatting is left to whoever sets it.
         */
        @SerializedName("val")
        private String Amount;

        public String getAmount() {
            return Amount;
        }

        public String getBeneficiaryData() {
            return BeneficiaryData;
        }

        public String getPin() {
            return Pin;
        }

        public void setAmount(String amount) {
            Amount = amount;
        }

        public void setBeneficiaryData(String beneficiaryData) {
            BeneficiaryData = beneficiaryData;
        }

        public void setPin(String pin) {
            Pin = pin;
        }
    }
}
