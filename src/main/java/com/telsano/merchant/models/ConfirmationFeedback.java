/*
 * Gathers the fields of a transaction reply: an error id and message, product and client names,
 * points amounts, the account balance, the total, fees, discount, date and a list of Item entries.
 * Every value field is a boxed type, so any field that is never set stays null rather than zero or
 * false.
 */
package com.telsano.merchant.models;

import java.util.ArrayList;

public class ConfirmationFeedback {

    /**
     * These flags are boxed Booleans, but setAlreadyReserved and setHasTicket take primitive
     * booleans, so a setter can never store null and only an unset field is null.
     */
    private Boolean AlreadyReserved;
    private Boolean HasTicket;
    private Double PointsAmount;
    private Double TotalPointsAmount;
    private Double AccountBalance;
    private String CellNbTo;
    private String ClientName;
    private String AccountName;
    private Integer ErrorId;
    private String ErrorMessage;
    private String ProductName;
    private String TransDate;
    private String Currency;
    private Double TransDiscount;
    private Double TransFees;
    private Double TransTotal;

    /**
     * getItem and setItem share this list reference with callers, and nothing copies it.
     */
    private ArrayList<Item> item;

    public Double getAccountBalance() {
        return AccountBalance;
    }

    public String getAccountName() {
        return AccountName;
    }

    public String getCellNbTo() {
        return CellNbTo;
    }

    public String getClientName() {
        return ClientName;
    }
    public String getCurrency() {
        return Currency;
    }

    public Integer getErrorId() {
        return ErrorId;
    }

    public String getErrorMessage() {
        return ErrorMessage;
    }

    public ArrayList<Item> getItem() {
        return item;
    }

    public Double getPointsAmount() {
        return PointsAmount;
    }

    public String getProductName() {
        return ProductName;
    }

    public Double getTotalPointsAmount() {
        return TotalPointsAmount;
    }

    public String getTransDate() {
        return TransDate;
    }

    public Double getTransDiscount() {
        return TransDiscount;
    }

    public Double getTransFees() {
        return TransFees;
    }

    public Double getTransTotal() {
        return TransTotal;
    }

    /**
     * Returns a primitive, so the field is unboxed and the call throws NullPointerException if it
     * was never set; isHasTicket returns Boolean and passes null through.
     */
    public boolean isAlreadyReserved() {
        return AlreadyReserved;
    }

    public Boolean isHasTicket() {
        return HasTicket;
    }

    /**
     * The Double setters accept null, so an amount can be cleared back to absent; the getters
     * return boxed values, and arithmetic on a null one throws when it is unboxed.
     */
    public void setAccountBalance(Double accountBalance) {
        AccountBalance = accountBalance;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public void setAlreadyReserved(boolean alreadyReserved) {
        AlreadyReserved = alreadyReserved;
    }

    public void setCellNbTo(String cellNbTo) {
        CellNbTo = cellNbTo;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    public void setCurrency(String currency) {
        Currency = currency;
    }

    public void setErrorId(Integer errorId) {
        ErrorId = errorId;
    }

    public void setErrorMessage(String errorMessage) {
        ErrorMessage = errorMessage;
    }

    public void setHasTicket(boolean hasTicket) {
        HasTicket = hasTicket;
    }

    public void setItem(ArrayList<Item> item) {
        this.item = item;
    }

    public void setPointsAmount(Double pointsAmount) {
        PointsAmount = pointsAmount;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public void setTotalPointsAmount(Double totalPointsAmount) {
        TotalPointsAmount = totalPointsAmount;
    }

    public void setTransDate(String transDate) {
        TransDate = transDate;
    }

    public void setTransDiscount(Double transDiscount) {
        TransDiscount = transDiscount;
    }

    public void setTransFees(Double transFees) {
        TransFees = transFees;
    }

    public void setTransTotal(Double transTotal) {
        TransTotal = transTotal;
    }
}
