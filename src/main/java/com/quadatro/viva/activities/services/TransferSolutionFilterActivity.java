package com.quadatro.viva.activities.services;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import app.base.BaseActivity;

import com.quadatro.viva.R;
import com.quadatro.viva.model.MoneyTransferSolution;

/**
 * Edits the tolerance filter of the relevant-offers search: how many days and how much amount an
 * offer may differ by. Done returns the filter as "extraFilter"; an empty field clears that
 * criterion. The currencies of the filter are passed back unchanged.
 */
public class TransferSolutionFilterActivity extends BaseActivity {
    public MoneyTransferSolution.ToleranceFilter filter;
    public EditText toleranceDaysText;
    public EditText toleranceAmountText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.transfer_solution_filter_activity);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.filter);

        toleranceDaysText = (EditText) findViewById(R.id.etToleranceDays);
        toleranceAmountText = (EditText) findViewById(R.id.etToleranceAmount);

        filter = getIntent().getParcelableExtra("extraFilter");
        if (filter == null) {
            filter = new MoneyTransferSolution.ToleranceFilter();
        }
        if (filter.getToleranceDays() != null) {
            toleranceDaysText.setText(String.valueOf(filter.getToleranceDays()));
        }
        if (filter.getToleranceAmount() != null) {
            toleranceAmountText.setText(String.valueOf(filter.getToleranceAmount()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.btnDone, 0, R.string.menu_done).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.btnDone:
                applyFilter();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void applyFilter() {
        String days = toleranceDaysText.getText().toString().trim();
        String amount = toleranceAmountText.getText().toString().trim();
        try {
            filter.setToleranceDays(TextUtils.isEmpty(days) ? null : Integer.valueOf(days));
        } catch (NumberFormatException e) {
            toleranceDaysText.setError(getString(R.string.error));
            return;
        }
        try {
            filter.setToleranceAmount(TextUtils.isEmpty(amount) ? null : Double.valueOf(amount));
        } catch (NumberFormatException e) {
            toleranceAmountText.setError(getString(R.string.error));
            return;
        }
        Intent result = new Intent();
        result.putExtra("extraFilter", filter);
        setResult(RESULT_OK, result);
        finish();
    }
}
