/*
 * Carries one public Reference string, accessed directly as a field.
 */
package com.telsano.merchant.models;

public class Verification {

    public String Reference;
}
