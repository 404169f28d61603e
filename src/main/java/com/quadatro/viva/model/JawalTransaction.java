/*
 * Top-level transaction payload that nests product features, transaction params and payment
 * entries as lists of the sibling model classes, each bound to its key through @SerializedName.
 * The primitive fields languageId, quantity and productId read as 0 when absent, while authType
 * and accountId are boxed and read as null. Getters return the stored lists themselves and setters
 * keep the caller's list, so a change on either side is seen by both.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class JawalTransaction{
	@SerializedName("auth_type")
   private Integer authType;
	@SerializedName("auth_value2")
   private String authValue2;
	@SerializedName("auth_value1")
   private String authValue1;
	/**
	 * Because languageId is a primitive int, it cannot signal absence, and a missing value looks
	 * the same as an explicit 0.
	 */
	@SerializedName("languageId")
   private int languageId;
	@SerializedName("product_features")
   private ArrayList<JawalProductFeatures> productFeatures;
	@SerializedName("transaction_params")
   private ArrayList<JawalTransactionParams> transactionParams;
	@SerializedName("environmentKey")
   private String environmentKey;
	@SerializedName("payments_xml")
   private ArrayList<JawalPaymentsXml> paymentsXml;
	@SerializedName("quantity")
   private int quantity;
	@SerializedName("productId")
   private long productId;
	/**
	 * This accountId is separate from the accountId inside each JawalPaymentsXml entry, and
	 * nothing here keeps the two in step.
	 */
	@SerializedName("accountId")
   private Long accountId;
 public Integer getAuthType(){
  return this.authType;
 }
 public String getAuthValue2(){
  return this.authValue2;
 }
 public String getAuthValue1(){
  return this.authValue1;
 }
 public int getLanguageId(){
  return this.languageId;
 }
 /**
  * Returns the same ArrayList typed as a List, with no copy, so adding to the result changes this
  * transaction.
  */
 public List<JawalProductFeatures> getProductFeatures(){
  return this.productFeatures;
 }
 public ArrayList<JawalTransactionParams> getTransactionParams(){
  return this.transactionParams;
 }
 public String getEnvironmentKey(){
  return this.environmentKey;
 }
 public ArrayList<JawalPaymentsXml> getPaymentsXml(){
  return this.paymentsXml;
 }
 public int getQuantity(){
  return this.quantity;
 }
 public long getProductId(){
  return this.productId;
 }
 public Long getAccountId(){
  return this.accountId;
 }
 public void setAuthType(Integer authType){
  this.authType = authType;
 }
 public void setAuthValue2(String authValue2){
  this.authValue2 = authValue2;
 }
 public void setAuthValue1(String authValue1){
  this.authValue1 = authValue1;
 }
 public void setLanguageId(int languageId){
  this.languageId = languageId;
 }
 public void setProductFeatures(ArrayList<JawalProductFeatures> productFeatures){
  this.productFeatures = productFeatures;
 }
 public void setTransactionParams(ArrayList<JawalTransactionParams> transactionParams){
  this.transactionParams = transactionParams;
 }
 public void setEnvironmentKey(String environmentKey){
  this.environmentKey = environmentKey;
 }
 public void setPaymentsXml(ArrayList<JawalPaymentsXml> paymentsXml){
  this.paymentsXml = paymentsXml;
 }
 public void setQuantity(int quantity){
  this.quantity = quantity;
 }
 public void setProductId(long productId){
  this.productId = productId;
 }
 public void setAccountId(Long accountId){
  this.accountId = accountId;
 }
}
