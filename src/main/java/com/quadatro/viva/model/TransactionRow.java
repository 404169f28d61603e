/*
 * Flat summary of one transaction for a list: service, number, date, total, currency and status
 * name.
 */
package com.quadatro.viva.model;

public class TransactionRow {

    public String Service;
    public String TransactionNumber;
    public String TransactionDate;
    public double Total;
    public String Currency;
    public String StatusName;
}
