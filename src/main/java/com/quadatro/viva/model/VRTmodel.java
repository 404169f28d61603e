/*
 * Nested static classes that only carry values: each one keeps private fields behind plain getters
 * and setters and does no checking or computing, so a null, empty or out-of-range value passes
 * through unchanged. The outer class has no members of its own and only groups the nested classes.
 * PayBillQRObject is the one class here whose JSON keys are set with Gson annotations.
 * ConfirmSaleResponse alone implements Parcelable. Its writeToParcel, Parcel constructor and
 * readFromParcel must all handle its nine fields in one shared order.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VRTmodel {

    /**
     * Holds a single Message string with no annotation or check; it stays null until setMessage is
     * called.
     */
    public static class PayBillQRRequest {
        private String Message;

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            Message = message;
        }
    }

    /**
     * Carries only a TransactionNumber string, which stays null until a setter or a deserializer
     * fills it.
     */
    public static class PayBillQRResponse {
        private String TransactionNumber;

        public String getTransactionNumber() {
            return TransactionNumber;
        }

        public void setTransactionNumber(String transactionNumber) {
            TransactionNumber = transactionNumber;
        }

    }

    public static class PayBillQRObject {
        /**
         * Gson reads and writes Amount under the JSON key val, not the field name. Renaming the
         * Java field leaves the JSON format unchanged, but editing the annotation changes it.
         */
        @SerializedName("val")
        private String Amount;

        /**
         * Mapped to the JSON key bval; the string is stored as given, and its contents are not
         * parsed here.
         */
        @SerializedName("bval")
        private String BeneficiaryData;

        /**
         * Mapped to the JSON key pval and kept as a plain String.
         */
        @SerializedName("pval")
        private String Pin;

        /**
         * Returns the raw String, not a number, so callers must parse it and handle a null or
         * non-numeric value themselves.
         */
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

    /**
     * AuthType is a primitive int, so it reads 0 when never set, while the three String fields
     * read null.
     */
    public static class PayBillQRBeneficiaryRequest {

        private String AuthValue1;

        private String AuthValue2;

        private String PaymentCode;

        private int AuthType;

        public int getAuthType() {
            return AuthType;
        }

        public String getAuthValue1() {
            return AuthValue1;
        }

        public String getAuthValue2() {
            return AuthValue2;
        }

        public String getPaymentCode() {
            return PaymentCode;
        }

        public void setAuthType(int authType) {
            AuthType = authType;
        }

        public void setAuthValue1(String authValue1) {
            AuthValue1 = authValue1;
        }

        public void setAuthValue2(String authValue2) {
            AuthValue2 = authValue2;
        }

        public void setPaymentCode(String paymentCode) {
            PaymentCode = paymentCode;
        }
    }

    /**
     * TransactionAmount is a boxed Double, so a missing amount stays null rather than 0.0.
     * Unboxing it into a double without a null check throws NullPointerException.
     */
    public static class PayBillQRBeneficiaryResponse {

        private String TransactionNumber;

        private Double TransactionAmount;

        public Double getTransactionAmount() {
            return TransactionAmount;
        }

        public String getTransactionNumber() {
            return TransactionNumber;
        }

        public void setTransactionAmount(Double transactionAmount) {
            TransactionAmount = transactionAmount;
        }

        public void setTransactionNumber(String transactionNumber) {
            TransactionNumber = transactionNumber;
        }
    }

    /**
     * Mixes boxed and primitive fields: MerchantID and BillTotal start as null, while
     * PaymentMethod and AuthType are shorts that start at 0.
     */
    public static class PayBillRequest {
        private Long MerchantID;

        private short PaymentMethod;

        private Double BillTotal;

        private String CouponPinCode;

        private short AuthType;

        private String AuthValue1;

        private String AuthValue2;

        private String TerminalID;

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
         * Returns a primitive long unboxed from the Long field, so calling it before
         * setMerchantID, or after setting null, throws NullPointerException.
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

        /**
         * Takes a short, unlike the int AuthType in PayBillQRBeneficiaryRequest. An int caller
         * must cast, and a cast such as (short) 40000 wraps to -25536.
         */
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
     * All four fields are Strings stored as received; neither CardExpiration nor DateTimeFormat is
     * parsed or checked here.
     */
    public static class PayBillResponse {
        private String TransactionNumber;

        private String CardExpiration;

        private String DateTimeFormat;

        private String CardTypeName;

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
     * Can be flattened into an Android Parcel and rebuilt through CREATOR. The three boxed Double
     * amounts keep null distinct from zero across that round trip.
     */
    public static class ConfirmSaleResponse implements Parcelable {
        private String TransactionNumber;

        private String ProductName;

        private Double TransactionTotal;

        private Double TransactionDiscount;

        private Double TransactionFees;

        private String TransactionDate;

        private int PaymentMethod;

        /**
         * A primitive int, so it is 0 unless set; nothing in this class treats any particular
         * value as success or failure.
         */
        private int ErrorID;

        private String ErrorMessage;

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

        @Override
        public int describeContents() {
            // Returns 0 because no field is a file descriptor, so no special content flags apply.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order of these writes defines the Parcel layout, and the Parcel constructor and
            // readFromParcel read in exactly this sequence. Adding, removing or moving a field
            // here without changing both readers shifts every later value into the wrong field.
            dest.writeString(this.TransactionNumber);
            dest.writeString(this.ProductName);
            // writeValue is used for the three Double fields because it stores a type tag and can
            // therefore carry null. writeDouble takes a primitive, so a null Double would throw on
            // unboxing.
            dest.writeValue(this.TransactionTotal);
            dest.writeValue(this.TransactionDiscount);
            dest.writeValue(this.TransactionFees);
            dest.writeString(this.TransactionDate);
            dest.writeInt(this.PaymentMethod);
            dest.writeInt(this.ErrorID);
            dest.writeString(this.ErrorMessage);
        }

        /**
         * Refills an existing instance with the same reads as the Parcel constructor, so it must
         * track writeToParcel in the same way. The Parcel's read position has to be at the start
         * of this object's data.
         */
        public void readFromParcel(Parcel source) {
            this.TransactionNumber = source.readString();
            this.ProductName = source.readString();
            // readValue with Double's class loader returns either a Double or null, matching what
            // writeValue stored at this position.
            this.TransactionTotal = (Double) source.readValue(Double.class.getClassLoader());
            this.TransactionDiscount = (Double) source.readValue(Double.class.getClassLoader());
            this.TransactionFees = (Double) source.readValue(Double.class.getClassLoader());
            this.TransactionDate = source.readString();
            this.PaymentMethod = source.readInt();
            this.ErrorID = source.readInt();
            this.ErrorMessage = source.readString();
        }

        /**
         * Leaves every field at its default, null or 0, for code that builds the object and then
         * calls setters.
         */
        public ConfirmSaleResponse() {
        }

        /**
         * Called by CREATOR.createFromParcel; reads the fields in the order writeToParcel wrote
         * them.
         */
        public ConfirmSaleResponse(Parcel in) {
            this.TransactionNumber = in.readString();
            this.ProductName = in.readString();
            this.TransactionTotal = (Double) in.readValue(Double.class.getClassLoader());
            this.TransactionDiscount = (Double) in.readValue(Double.class.getClassLoader());
            this.TransactionFees = (Double) in.readValue(Double.class.getClassLoader());
            this.TransactionDate = in.readString();
            this.PaymentMethod = in.readInt();
            this.ErrorID = in.readInt();
            this.ErrorMessage = in.readString();
        }

        /**
         * Android looks up this field by the name CREATOR when unparceling, so it must keep that
         * name and stay public static.
         */
        public static final Parcelable.Creator<ConfirmSaleResponse> CREATOR = new Parcelable.Creator<ConfirmSaleResponse>() {
            @Override
            public ConfirmSaleResponse createFromParcel(Parcel source) {
                return new ConfirmSaleResponse(source);
            }

            @Override
            public ConfirmSaleResponse[] newArray(int size) {
                // Returns an array of the requested size with every slot null, as
                // Parcelable.Creator expects.
                return new ConfirmSaleResponse[size];
            }
        };
    }
}
