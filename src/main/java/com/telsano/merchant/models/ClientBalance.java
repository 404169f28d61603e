/*
 * Holds the result of a client balance inquiry: money balances, card and client details, and a
 * list of points accounts. toString(Context) turns the account name, the balance and each points
 * account into localized, line-separated text, and it takes the currency from the session's
 * terminal info. The other methods are plain accessors, and getAccountPoints returns the stored
 * list itself.
 */
package com.telsano.merchant.models;

import app.cache.MerchantStrings;

import android.content.Context;

import app.merchant.AppUtils;
import app.merchant.SessionPrefs;

import java.util.ArrayList;

public class ClientBalance {

    private double Balance;
    private double AvailableBalance;
    private double TransactionAmount;
    private String ClientName;
    private String AccountName;
    private ArrayList<AccountPoints> AccountPoints;
    private String CardTypeName;
    private String CardNumber;
    private String UnitName;
    private String DateTimeFormat;
    private String StoreTransNb;
    private String CardExpiration;

    public String getAccountName() {
        return AccountName;
    }

    public ArrayList<AccountPoints> getAccountPoints() {
        return AccountPoints;
    }

    public double getAvailableBalance() {
        return AvailableBalance;
    }

    public double getBalance() {
        return Balance;
    }

    public String getCardExpiration() {
        return CardExpiration;
    }

    public String getCardNumber() {
        return CardNumber;
    }

    public String getCardTypeName() {
        return CardTypeName;
    }

    public String getClientName() {
        return ClientName;
    }

    public String getDateTimeFormat() {
        return DateTimeFormat;
    }

    public String getStoreTransNb() {
        return StoreTransNb;
    }

    public double getTransactionAmount() {
        return TransactionAmount;
    }

    public String getUnitName() {
        return UnitName;
    }

    public void setAccountName(String accountName) {
        AccountName = accountName;
    }

    public void setAccountPoints(ArrayList<com.telsano.merchant.models.AccountPoints> accountPoints) {
        AccountPoints = accountPoints;
    }

    public void setAvailableBalance(double availableBalance) {
        AvailableBalance = availableBalance;
    }

    public void setBalance(double balance) {
        Balance = balance;
    }

    public void setCardExpiration(String cardExpiration) {
        CardExpiration = cardExpiration;
    }

    public void setCardNumber(String cardNumber) {
        CardNumber = cardNumber;
    }

    public void setCardTypeName(String cardTypeName) {
        CardTypeName = cardTypeName;
    }

    public void setClientName(String clientName) {
        ClientName = clientName;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        DateTimeFormat = dateTimeFormat;
    }

    public void setStoreTransNb(String storeTransNb) {
        StoreTransNb = storeTransNb;
    }

    public void setTransactionAmount(double transactionAmount) {
        TransactionAmount = transactionAmount;
    }

    public void setUnitName(String unitName) {
        UnitName = unitName;
    }


    /**
     * Overloads rather than overrides Object.toString, so concatenation and logging still use the
     * default form; the Context supplies the resource strings and the session prefs.
     */
    public String toString(Context context) {
        String line_separator = System.getProperty("line.separator");
        String inqFeedBack = "";
        String currency = "";
        // currency stays "" when no terminal info is stored, so each amount line ends with a space
        // and no currency code.
        TerminalInfo terminalInfo = SessionPrefs.getInstance(context).getTerminalInfo();
        if (terminalInfo != null) {
            currency = terminalInfo.getCurrencyId();
        }
        ArrayList<AccountPoints> listAcc = getAccountPoints();

        StringBuilder builder = new StringBuilder();
        // String concatenation turns a null account name into the text null, and the title strings
        // come from MerchantStrings resource ids.
        builder.append(context.getString(MerchantStrings.tlpmerchant_txt_title_account) + " " + getAccountName() + line_separator);
        // The balance passes through String.valueOf before it is formatted with 2 decimals; for
        // example 12.5 reaches AppUtils.formatAmountWithDecimals as "12.5".
        builder.append(context.getString(MerchantStrings.tlpmerchant_txt_title_balance) + " " + AppUtils.formatAmountWithDecimals(String.valueOf(getBalance()), 2) + " " + currency + line_separator);
        // A null or empty list skips this block and leaves only the two header lines. Otherwise
        // each points account adds a blank line, a name line and a balance line, so two accounts
        // add six lines.
        if (listAcc != null && listAcc.size() > 0) {
            for (AccountPoints account_point : listAcc) {
                builder.append(line_separator);
                builder.append(context.getString(MerchantStrings.tlpmerchant_txt_title_points) + " " + account_point.getPointsAccountName() + line_separator);
                builder.append(context.getString(MerchantStrings.tlpmerchant_txt_title_balance) + " " + AppUtils.formatAmountWithDecimals(String.valueOf(account_point.getBalance()), 2) + " " + currency + line_separator);
            }
        }
        // Removes the final character, which is the last character of the separator appended after
        // the last line; the builder is never empty here because the two header lines are always
        // appended.
        builder.setLength(builder.length() - 1);
        inqFeedBack = builder.toString();
        return inqFeedBack;

    }
}
