/*
 * Holds the money-transfer request model. Submission carries one transfer's sender, countries,
 * bank details, amount, reason and dates. Gson maps its private camelCase fields to the uppercase
 * JSON keys named by SerializedName. writeToParcel and the Parcel constructor carry the same
 * thirteen values across Android components in a shared order. Changing a field means updating its
 * annotation, its accessors and both parcel methods at the same position.
 */
package com.quadatro.viva.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The outer class keeps no state of its own; it only groups Submission.
 */
public class TransferMoneySolution {

    public static class Submission implements Parcelable {

        /**
         * The JSON key and the Java field name differ. Renaming the field leaves Gson's output
         * unchanged, but changing the annotation string changes the JSON key.
         */
        @SerializedName("SENDER_RECEIVER_ID")
        private long senderReceiverId;
        @SerializedName("FROM_COUNTRY_ID")
        private int fromCountryId;
        @SerializedName("TO_COUNTRY_ID")
        private int toCountryId;
        @SerializedName("BANK_ACCOUNT_NUMBER")
        private String bankAccountNb;
        @SerializedName("AMOUNT")
        private double amount;
        @SerializedName("CURRENCY_ID")
        private int currencyId;
        @SerializedName("TRANSFER_REASON")
        private String transferReason;
        @SerializedName("STATUS")
        private String status;
        @SerializedName("ADDED_DATE_TIME")
        private String addedDateTime;
        @SerializedName("DUE_DATE_TIME")
        private String dueDateTime;

        /**
         * The bank fields are all strings, the bank id included, so values keep leading zeros and
         * letters exactly as given.
         */
        @SerializedName("TO_BANK_ID")
        private String toBankId;
        @SerializedName("SWIFT")
        private String swift;
        @SerializedName("IBAN")
        private String iban;

        /**
         * No-argument constructor, used to build a submission through the setters.
         */
        public Submission() {
        }

        /**
         * The getters return the stored values unchanged. Strings are null when never set or when
         * absent from the parsed JSON, and numbers are zero.
         */
        public String getAddedDateTime() {
            return addedDateTime;
        }

        public double getAmount() {
            return amount;
        }

        public String getBankAccountNb() {
            return bankAccountNb;
        }

        public int getCurrencyId() {
            return currencyId;
        }

        public String getDueDateTime() {
            return dueDateTime;
        }

        public int getFromCountryId() {
            return fromCountryId;
        }

        public String getIban() {
            return iban;
        }

        public long getSenderReceiverId() {
            return senderReceiverId;
        }

        public String getStatus() {
            return status;
        }

        public String getSwift() {
            return swift;
        }

        public String getToBankId() {
            return toBankId;
        }

        public int getToCountryId() {
            return toCountryId;
        }

        public String getTransferReason() {
            return transferReason;
        }

        /**
         * The setters store values as given, with no validation. Dates stay as strings in whatever
         * format the caller supplies.
         */
        public void setAddedDateTime(String addedDateTime) {
            this.addedDateTime = addedDateTime;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }

        public void setBankAccountNb(String bankAccountNb) {
            this.bankAccountNb = bankAccountNb;
        }

        public void setCurrencyId(int currencyId) {
            this.currencyId = currencyId;
        }

        public void setDueDateTime(String dueDateTime) {
            this.dueDateTime = dueDateTime;
        }

        public void setFromCountryId(int fromCountryId) {
            this.fromCountryId = fromCountryId;
        }

        public void setIban(String iban) {
            this.iban = iban;
        }

        public void setSenderReceiverId(long senderReceiverId) {
            this.senderReceiverId = senderReceiverId;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public void setSwift(String swift) {
            this.swift = swift;
        }

        public void setToBankId(String toBankId) {
            this.toBankId = toBankId;
        }

        public void setToCountryId(int toCountryId) {
            this.toCountryId = toCountryId;
        }

        public void setTransferReason(String transferReason) {
            this.transferReason = transferReason;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int FLAG) {
            dest.writeLong(senderReceiverId);
            dest.writeInt(fromCountryId);
            dest.writeInt(toCountryId);
            dest.writeDouble(amount);
            dest.writeInt(currencyId);
            dest.writeString(addedDateTime);
            dest.writeString(status);
            dest.writeString(dueDateTime);

            dest.writeString(toBankId);
            dest.writeString(bankAccountNb);
            dest.writeString(swift);
            dest.writeString(iban);
            dest.writeString(transferReason);
        }

        /**
         * Mirrors writeToParcel value by value: a long, two ints, a double, an int, then eight
         * strings ending with transferReason.
         */
        public Submission(Parcel in) {
            senderReceiverId = in.readLong();
            fromCountryId = in.readInt();
            toCountryId = in.readInt();
            amount = in.readDouble();
            currencyId = in.readInt();
            addedDateTime = in.readString();
            status = in.readString();
            dueDateTime = in.readString();

            toBankId = in.readString();
            bankAccountNb = in.readString();
            swift = in.readString();
            iban = in.readString();
            transferReason = in.readString();
        }

        /**
         * The framework calls this hook to rebuild Submission objects from a Parcel; newArray
         * returns an array of nulls to be filled.
         */
        public static final Creator<Submission> CREATOR = new Creator<Submission>() {
            @Override
            public Submission createFromParcel(Parcel in) {
                return new Submission(in);
            }

            @Override
            public Submission[] newArray(int size) {
                return new Submission[size];
            }
        };
    }


}
