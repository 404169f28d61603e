package com.quadatro.viva.objects;

/**
 * One payment leg of a purchase: the wallet it is paid from, how it is paid and the amounts.
 */
public class VashTransfer {

    public long walletId;
    public int paymentMode;
    public int paymentType;
    public double amount;
    public double totalAmount;

    public void setWalletId(long walletId) {
        this.walletId = walletId;
    }

    public void setPaymentMode(int paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }
}
