package com.telsano.merchant.database;

import android.net.Uri;

/**
 * Content provider for the "product" table of MerchantDbHelper. The path "product/distinct" returns
 * distinct rows, e.g. the provider ids of a service.
 */
public class PrdProvider extends MerchantTableProvider {

    private static final String PROVIDER_NAME = "com.quadatro.viva.merchant.products";
    public static final Uri productContentUri = Uri.parse("content://" + PROVIDER_NAME + "/product");
    public static final Uri productDistinctUri = Uri.parse("content://" + PROVIDER_NAME + "/product/distinct");

    public PrdProvider() {
        super(PROVIDER_NAME, "product", true);
    }
}
