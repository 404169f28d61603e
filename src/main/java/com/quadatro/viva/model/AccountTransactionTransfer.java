/*
 * Plain holder for a transfer's details, with amounts, balances and fees kept as strings; unlike
 * the other transaction record, it is not parcelled.
 */
package com.quadatro.viva.model;

public class AccountTransactionTransfer {
    public String Amount;
    public String Sender;
    public String SenderPreviousBalance;
    public String SenderAfterBalance;
    public String Type;
    public String TransactionDate;
    public String TransactionNb;
    public String Recipient;
    public String Fees;
    public String RequestStatus;
    public String RequestedAmount;
    public String ReceiverBalance;
    public String Notifications;
}
