/*
 * Groups Credit, Debit, PreviousCredit and PreviousDebit with a list of StoreTransaction rows, all
 * as public fields. Nothing sums the rows into the totals, so the totals hold only what was
 * stored.
 */
package com.telsano.merchant.models;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class StoreStatement {

    public double Credit;
    public double Debit;
    public double PreviousCredit;
    public double PreviousDebit;
    /**
     * Gson maps the JSON key Transactions onto this list; the list stays null until it is assigned
     * or filled, so check for null before iterating.
     */
    @SerializedName("Transactions")
    public ArrayList<StoreTransaction> Transactions;

    /**
     * Static, so rows can be created without a StoreStatement instance.
     */
    public static class StoreTransaction {
        public String DataType;
        public String Description;
        public long Id;
        public boolean IsDebit;
        public long StoreId;
        public double Total;
        public String TransactionDate;
        public String TransactionNumber;
        public String TransactionStatus;
        public String TransactionStatusId;
        private double balance;
        private double credit;
        private double debit;

        public double getBalance() {
            return this.balance;
        }

        public double getCredit() {
            return this.credit;
        }

        public double getDebit() {
            return this.debit;
        }

        public void setBalance(double balance) {
            this.balance = balance;
        }

        public void setCredit(double credit) {
            this.credit = credit;
        }

        public void setDebit(double debit) {
            this.debit = debit;
        }
    }
}
