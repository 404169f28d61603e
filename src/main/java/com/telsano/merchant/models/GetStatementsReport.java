/*
 * Holds a statement report response: current credit and debit totals, previous credit and debit
 * totals, a response code and message, and the list of Statement rows. The totals are primitive
 * doubles, so a missing value reads as 0.0 and cannot be told apart from a real zero.
 */
package com.telsano.merchant.models;

import java.util.ArrayList;

public class GetStatementsReport {
    private double credit;
    private double debit;
    private double previousCredit;
    private double previousDebit;
    private int responseCode;
    private String responseMessage;
    /**
     * The field is the singular statement while its accessors are plural, so anything that maps by
     * field name, such as Gson by default, uses the key statement.
     */
    private ArrayList<Statement> statement;

    public double getCredit() {
        return credit;
    }

    public double getDebit() {
        return debit;
    }

    public double getPreviousCredit() {
        return previousCredit;
    }

    public double getPreviousDebit() {
        return previousDebit;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public ArrayList<Statement> getStatements() {
        return statement;
    }

    public void setCredit(double credit) {
        this.credit = credit;
    }

    public void setDebit(double debit) {
        this.debit = debit;
    }

    public void setPreviousCredit(double previousCredit) {
        this.previousCredit = previousCredit;
    }

    public void setPreviousDebit(double previousDebit) {
        this.previousDebit = previousDebit;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }

    public void setStatements(ArrayList<Statement> data) {
        statement = data;
    }

}
