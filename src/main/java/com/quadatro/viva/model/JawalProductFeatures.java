/*
 * Links a feature id to a product id; with no annotations the field names are the JSON keys, and
 * both fields default to 0.
 */
package com.quadatro.viva.model;

public class JawalProductFeatures{
   private int featureId;
   private long productId;
 public int getFeatureId(){
  return this.featureId;
 }
 public long getProductId(){
  return this.productId;
 }
 public void setFeatureId(int featureId){
  this.featureId = featureId;
 }
 public void setProductId(long productId){
  this.productId = productId;
 }
}
