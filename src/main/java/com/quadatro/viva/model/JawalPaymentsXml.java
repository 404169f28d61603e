/*
 * Holds one payment entry for Gson, with each field bound to its JSON key by @SerializedName.
 * Renaming a Java field leaves the wire format as it is, but changing an annotation string changes
 * it. Every field is a boxed type, so a key missing from parsed JSON leaves the field null rather
 * than 0, and callers must null-check before unboxing. The class only stores and returns values
 * and checks nothing.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;

public class JawalPaymentsXml{
	@SerializedName("couponPinCode")
   private String couponPinCode;
	@SerializedName("accountId")
   private Long accountId;
	/**
	 * Unlike its neighbours, this key is upper-case with underscores, and it must match the JSON
	 * exactly because Gson key matching is case-sensitive.
	 */
	@SerializedName("PAYMENT_GATEWAY_KEY")
   private String paymentGatewayKey;
	@SerializedName("paymentMethod")
   private Integer paymentMethod;
	@SerializedName("paymentProviderId")
   private Integer paymentProviderId;
	@SerializedName("redeemPoints")
   private Integer redeemPoints;
	/**
	 * estimatedValue, paymentTotal and paymentAmount are Doubles, so amounts carry binary
	 * floating-point rounding; for example, 0.1 + 0.2 gives 0.30000000000000004.
	 */
	@SerializedName("estimatedValue")
   private Double estimatedValue;
	@SerializedName("paymentTotal")
   private Double paymentTotal;
	@SerializedName("paymentAmount")
   private Double paymentAmount;
 public String getCouponPinCode(){
  return this.couponPinCode;
 }
 /**
  * Null when accountId was never set or was absent from the JSON.
  */
 public Long getAccountId(){
  return this.accountId;
 }
 public String getPaymentGatewayKey(){
  return this.paymentGatewayKey;
 }
 public Integer getPaymentMethod(){
  return this.paymentMethod;
 }
 public Integer getPaymentProviderId(){
  return this.paymentProviderId;
 }
 public Integer getRedeemPoints(){
  return this.redeemPoints;
 }
 public Double getEstimatedValue(){
  return this.estimatedValue;
 }
 public Double getPaymentTotal(){
  return this.paymentTotal;
 }
 public Double getPaymentAmount(){
  return this.paymentAmount;
 }
 public void setCouponPinCode(String couponPinCode){
  this.couponPinCode = couponPinCode;
 }
 public void setAccountId(Long accountId){
  this.accountId = accountId;
 }
 public void setPaymentGatewayKey(String paymentGatewayKey){
  this.paymentGatewayKey = paymentGatewayKey;
 }
 public void setPaymentMethod(Integer paymentMethod){
  this.paymentMethod = paymentMethod;
 }
 public void setPaymentProviderId(Integer paymentProviderId){
  this.paymentProviderId = paymentProviderId;
 }
 public void setRedeemPoints(Integer redeemPoints){
  this.redeemPoints = redeemPoints;
 }
 public void setEstimatedValue(Double estimatedValue){
  this.estimatedValue = estimatedValue;
 }
 public void setPaymentTotal(Double paymentTotal){
  this.paymentTotal = paymentTotal;
 }
 public void setPaymentAmount(Double paymentAmount){
  this.paymentAmount = paymentAmount;
 }
}
