package com.quadatro.viva.model;

/**
 * Holds the fields of a payment reply: a numeric code and message plus bill, amount, bank and
 * payment references, expiry and a bank URL as strings.
 */
public class PaymentResponse {
    public int ResponseCode;
    public String ResponseMessage;
    public String BillNumber;
    public String Amount;
    public String BankReference;
    public String ExpiryDate;
    public String IssuingBankURL;
    public String PaymentReference;
}
