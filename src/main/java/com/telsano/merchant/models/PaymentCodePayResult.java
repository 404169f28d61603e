/*
 * Gson fills the one field from the JSON key "StoreTransNb".
 */
package com.telsano.merchant.models;

import com.google.gson.annotations.SerializedName;

public class PaymentCodePayResult {
    @SerializedName("StoreTransNb")
    public String storeTransNb;
}
