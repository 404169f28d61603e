/*
 * Plain public-field record pairing a feature id, name and description with a product id.
 */
package com.quadatro.viva.model;

public class Feature {
    public String FEATURE_DESCRIPTION;
    public int FEATURE_ID;
    public String FEATURE_NAME;
    public int PRODUCT_ID;
}
