/*
 * Plain holder for a shipping type's numeric id and display name, set field by field.
 */
package com.quadatro.viva.model;

public class ShippingType {
    public int SHIPPING_TYPE_ID;
    public String SHIPPING_TYPE_NAME;

    public ShippingType() {

    }
}
