/*
 * Pairs a feature id with a product id as a ProductFeatures XML element, used in
 * JawalTransaction's product_features list. Both fields are primitives, so an absent element
 * leaves 0, and FeatureEnum.get(0) would return null.
 */
package com.telsano.merchant.models;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "ProductFeatures",strict = false)
public class JawalProductFeatures {
    @Element(name = "featureId", required = false)
    private int featureId;
    @Element(name = "productId", required = false)
    private long productId;

    public int getFeatureId() {
        return featureId;
    }

    public long getProductId() {
        return productId;
    }

    public void setFeatureId(int featureId) {
        this.featureId = featureId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }
}
