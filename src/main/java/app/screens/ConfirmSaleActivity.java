package app.screens;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.cache.MerchantStrings;
import app.transaction.filter.BaseActivity;

import com.telsano.merchant.models.VRTmodel;

/**
 * The confirmation of a VRT bill payment: the confirmed sale that VRTPaymentActivity passes as
 * the "ConfirmSaleResponse" extra.
 */
public class ConfirmSaleActivity extends BaseActivity {

    public LinearLayout content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ScrollView scrollView = new ScrollView(this);
        content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, padding);
        scrollView.addView(content);
        setContentView(scrollView);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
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

    public void addLine(int titleRes, String value) {
        TextView line = new TextView(this);
        line.setText(getString(titleRes) + " " + (value != null ? value : ""));
        content.addView(line);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
