/*
 * Handles the Retrofit reply to the receipt lookup that ReceiptScanActivity enqueues after a QR
 * scan, reaching the activity only through its static accessors. Both outcomes first hide the
 * progress bar that the activity showed before enqueuing. A network failure then shows a retry
 * dialog. A response goes on to binding the receipt, the not-found layout, or a status dialog.
 */
package com.quadatro.viva.welvovex.activities;

import android.view.View;

import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.WelvoVexModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InvoiceCallback implements Callback {

    /**
     * The screen whose views and receipt binding this callback drives; onScanResult creates one
     * callback per lookup.
     */
    private final ReceiptScanActivity activity;

    public InvoiceCallback(ReceiptScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure(Call apiCall, Throwable throwable) {

        ReceiptScanActivity.getBinding(activity).progressBar.setVisibility(View.GONE);

        AppUtils.showAlertDialog(
                ReceiptScanActivity.getInvoiceFailureActivity(activity),
                "Unable to Retrieve Invoice.",
                "Please try again later!",
                null
        );
    }

    @Override
    public void onResponse(
            Call apiCall,
            Response response
    )
    {

        ReceiptScanActivity.getBinding(activity).progressBar.setVisibility(View.GONE);

        // If isSuccessful() holds, the body is cast to ReceiptResponse and bound. A status of 404
        // shows the inline not-found layout. Any other status shows a dialog with the code and
        // message.
        if (response.isSuccessful())
        {

            // The raw Callback type gives an untyped body, so it is cast to the receipt model that
            // the receipt API is expected to return.
            WelvoVexModel.ReceiptResponse receiptResponse = (WelvoVexModel.ReceiptResponse) response.body();

            ReceiptScanActivity.showReceiptFromCallback(activity, receiptResponse);

            return;
        }

        if (response.code() == 404)
        {
            ReceiptScanActivity.getBinding(activity).lyInvoiceNotFound.setVisibility(View.VISIBLE);

            return;
        }

        AppUtils.showAlertDialog(
                ReceiptScanActivity.getInvoiceErrorActivity(activity),
                "Unable to Retrieve Invoice.",
                "Status Code: "
                        + response.code()
                        + "\nMessage: "
                        + response.message(),
                null
        );
    }
}
