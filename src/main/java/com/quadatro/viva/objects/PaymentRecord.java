/*
 * Mutable holder for one payment's amount, fee, currency, method and timestamp, filled through
 * setters and read directly from the public fields.
 */
package com.quadatro.viva.objects;

public class PaymentRecord {
    public double amount;
    public long timestamp;
    public String method;
    public String currency;
    public double fee;

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setFee(double fee) {
        this.fee = fee;
    }
}
