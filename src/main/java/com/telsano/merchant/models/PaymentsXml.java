/*
 * Groups payment fields as boxed wrapper types, so each one left unset stays null rather than
 * zero.
 */
package com.telsano.merchant.models;

public class PaymentsXml {
	public Short paymentMethod;
	public Short paymentProviderId;
	public Integer redeemPoints;
	public Long accountId;
	public Double paymentAmount;
	public Double estimatedValue;
	public Double paymentTotal;
	public String couponPinCode;
	public String PaymentGatewayKey;
}
