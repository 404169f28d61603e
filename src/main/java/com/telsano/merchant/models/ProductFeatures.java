/*
 * Holds a feature id and a product id as public boxed fields, which stay null until assigned.
 */
package com.telsano.merchant.models;

public class ProductFeatures {
  public Integer featureId;
  public Long productId;
}
