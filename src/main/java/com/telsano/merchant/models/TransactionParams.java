/*
 * Carries one public reference string, read and written directly without accessors.
 */
package com.telsano.merchant.models;

public class TransactionParams {

    public String registeredReference;
}
