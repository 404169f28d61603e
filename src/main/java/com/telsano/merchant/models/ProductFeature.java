/*
 * Links a feature id to a product id through private fields with plain getters and setters; both
 * are primitives, so they read as 0 until set.
 */
package com.telsano.merchant.models;

public class ProductFeature {

	private int FeatureId;

	private long ProductId;

	/*
	 *   GETTER
	 *   
	 */
	
	public int getFeatureId() {
		return FeatureId;
	}
	
	public long getProductId() {
		return ProductId;
	}

	/*
	 *   SETTER
	 * 
	 */
	
	public void setFeatureId(int featureId) {
		FeatureId = featureId;
	}

	public void setProductId(long productId) {
		ProductId = productId;
	}

}
