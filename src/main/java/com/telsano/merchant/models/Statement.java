/*
 * Holds one statement row as a mutable bean. Each private field has a plain getter and setter with
 * no validation and no derived values, so balance, credit, debit and TOTAL are stored exactly as
 * set and are never recomputed from one another. Only getDESCRIPTION changes what it returns: a
 * missing description comes back as an empty string.
 */
package com.telsano.merchant.models;

public class Statement {
    private double balance;
    private double credit;
    private String DATA_TYPE;
    private String DESCRIPTION;
    private double debit;
    private long ID;
    /**
     * IS_DEBIT is kept as text, not a boolean, and nothing here parses it, so callers must
     * interpret its value themselves.
     */
    private String IS_DEBIT;
    private long STORE_ID;
    private double TOTAL;
    private String TRANS_DATE;
    private String TRANS_NUMBER;
    private String TRANS_STATUS;
    private String TRANS_STATUS_ID;

    public double getBalance() {
        return this.balance;
    }

    public double getCredit() {
        return this.credit;
    }

    public String getDATA_TYPE() {
        return this.DATA_TYPE;
    }

    /**
     * The other String getters return null for unset fields, but this one never does: a
     * description that was never set, or was set to null, comes back as "", so callers can
     * concatenate or measure it without a null check.
     */
    public String getDESCRIPTION() {
        String description = this.DESCRIPTION;
        return description == null ? "" : description;
    }

    public double getDebit() {
        return this.debit;
    }

    public long getID() {
        return this.ID;
    }

    public String getIS_DEBIT() {
        return this.IS_DEBIT;
    }

    public long getSTORE_ID() {
        return this.STORE_ID;
    }

    public double getTOTAL() {
        return this.TOTAL;
    }

    public String getTRANS_DATE() {
        return this.TRANS_DATE;
    }

    public String getTRANS_NUMBER() {
        return this.TRANS_NUMBER;
    }

    public String getTRANS_STATUS() {
        return this.TRANS_STATUS;
    }

    public String getTRANS_STATUS_ID() {
        return this.TRANS_STATUS_ID;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public void setDATA_TYPE(String dataType) {
        this.DATA_TYPE = dataType;
    }

    public void setDESCRIPTION(String description) {
        this.DESCRIPTION = description;
    }

    public void setDebit(double debit) {
        this.debit = debit;
    }

    public void setID(long id) {
        this.ID = id;
    }

    public void setIS_DEBIT(String isDebit) {
        this.IS_DEBIT = isDebit;
    }

    public void setSTORE_ID(long storeId) {
        this.STORE_ID = storeId;
    }

    public void setTOTAL(double total) {
        this.TOTAL = total;
    }

    public void setTRANS_DATE(String transDate) {
        this.TRANS_DATE = transDate;
    }

    public void setTRANS_NUMBER(String transNumber) {
        this.TRANS_NUMBER = transNumber;
    }

    public void setTRANS_STATUS(String transStatus) {
        this.TRANS_STATUS = transStatus;
    }

    public void setTRANS_STATUS_ID(String transStatusId) {
        this.TRANS_STATUS_ID = transStatusId;
    }
}
