/*
 * Wraps one payment number string in a public field, left null by the no-argument constructor and
 * set by the one-argument one.
 */
package com.telsano.merchant.models;

public class SalesmanResultPaymentQRCode {
  public String PaymentNumber;

  public SalesmanResultPaymentQRCode(){

  }

  public SalesmanResultPaymentQRCode(String paymentnumber) {
    PaymentNumber = paymentnumber;
  }
}
