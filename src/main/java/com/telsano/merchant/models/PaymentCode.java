/*
 * Pairs a payment code string with an amount; both shorter constructors set the amount to 0, and
 * the no-argument one sets the code to an empty string instead of null.
 */
package com.telsano.merchant.models;

public class PaymentCode {
  public String paymentCodeGuid;
  public double paymentAmount;

  public PaymentCode() {
    paymentCodeGuid = "";
    paymentAmount = 0;
  }

  public PaymentCode(String paymentCodeGuid, double paymentAmount) {
    this.paymentCodeGuid = paymentCodeGuid;
    this.paymentAmount = paymentAmount;
  }

  public PaymentCode(String paymentCodeGuid) {
    this.paymentCodeGuid = paymentCodeGuid;
    paymentAmount = 0;
  }

}
