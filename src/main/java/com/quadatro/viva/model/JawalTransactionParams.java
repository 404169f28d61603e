/*
 * Wraps one registeredReference string under that JSON key and serves as the element type of
 * JawalTransaction's transaction_params list.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;

public class JawalTransactionParams{
	@SerializedName("registeredReference")
   private String registeredReference;
 public String getRegisteredReference(){
  return this.registeredReference;
 }
 public void setRegisteredReference(String registeredReference){
  this.registeredReference = registeredReference;
 }
}
