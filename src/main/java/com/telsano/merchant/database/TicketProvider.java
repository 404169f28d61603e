package com.telsano.merchant.database;

import android.net.Uri;

/**
 * Content provider for the "ticket" table of MerchantDbHelper.
 */
public class TicketProvider extends MerchantTableProvider {

    private static final String PROVIDER_NAME = "com.quadatro.viva.merchant.tickets";
    public static final Uri ticketContentUri = Uri.parse("content://" + PROVIDER_NAME + "/ticket");

    public TicketProvider() {
        super(PROVIDER_NAME, "ticket", false);
    }
}
