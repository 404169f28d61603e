/*
 * Holds one points account as an id, a name and a balance; the getters and setters store and
 * return values unchanged, and ClientBalance and Card keep lists of these objects.
 */
package com.telsano.merchant.models;

public class AccountPoints {
    private long Points_Account_Id;
    private String Points_Account_Name;
    private double Balance;

    public double getBalance() {
        return Balance;
    }

    public long getPointsAccountId() {
        return Points_Account_Id;
    }

    public String getPointsAccountName() {
        return Points_Account_Name;
    }

    public void setBalance(double balance) {
        Balance = balance;
    }

    public void setPointsAccountId(long pointsAccountId) {
        Points_Account_Id = pointsAccountId;
    }

    public void setPointsAccountName(String pointsAccountName) {
        Points_Account_Name = pointsAccountName;
    }
}
