/*
 * Wraps one payment code string in a public field, which the no-argument constructor leaves null.
 */
package com.telsano.merchant.models;

public class SalesmanPaymentCode {
  public String PaymentCode;

  public SalesmanPaymentCode(){

  }

  public SalesmanPaymentCode(String code) {
    this.PaymentCode = code;
  }
}
