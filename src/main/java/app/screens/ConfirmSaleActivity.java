package app.screens;

import android.os.Bundle;

import app.cache.MerchantStrings;

import com.telsano.merchant.models.VRTmodel;

/**
 * The confirmation of a VRT bill payment: the confirmed sale that VRTPaymentActivity passes as
 * the "ConfirmSaleResponse" extra.
 */
public class ConfirmSaleActivity extends LinesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(MerchantStrings.tlpmerchant_title_confirmation);
        }

        VRTmodel.ConfirmSaleResponse sale = getIntent().getParcelableExtra("ConfirmSaleResponse");
        if (sale != null) {
            addLine(MerchantStrings.tlpmerchant_title_trans_number, sale.getTransactionNumber());
            addLine(MerchantStrings.tlpmerchant_title_product, sale.getProductName());
            addLine(MerchantStrings.tlpmerchant_title_total_amount, sale.getTransactionTotal() != null ? String.valueOf(sale.getTransactionTotal()) : null);
            addLine(MerchantStrings.tlpmerchant_txt_title_transaction_date, sale.getTransactionDate());
        }
    }
}
