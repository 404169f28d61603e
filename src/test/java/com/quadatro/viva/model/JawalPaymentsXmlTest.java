package com.quadatro.viva.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.Gson;
import org.junit.Test;

/** A payment entry of a product purchase, as the purchase sends it and as it reads back from JSON. */
public class JawalPaymentsXmlTest {

    @Test
    public void aPaymentWithoutAnAccountReadsItsAccountAsNone() {
        // a payment from a wallet with no account id, as the purchase sends it: no accountId key
        JawalPaymentsXml payment = new Gson().fromJson("{\"paymentMethod\":2,\"paymentAmount\":12.5}", JawalPaymentsXml.class);

        assertNull(payment.getAccountId());
        assertEquals(Integer.valueOf(2), payment.getPaymentMethod());

        JawalPaymentsXml fromWallet = new Gson().fromJson("{\"accountId\":41,\"paymentMethod\":2}", JawalPaymentsXml.class);
        assertEquals(41L, (long) fromWallet.getAccountId());
    }
}
