package com.telsano.merchant.database;

import android.net.Uri;

/**
 * Content provider for the "provider" table of MerchantDbHelper.
 */
public class PrvProvider extends MerchantTableProvider {

    private static final String PROVIDER_NAME = "com.quadatro.viva.merchant.providers";
    public static final Uri providerContentUri = Uri.parse("content://" + PROVIDER_NAME + "/provider");

    public PrvProvider() {
        super(PROVIDER_NAME, "provider", false);
    }
}
