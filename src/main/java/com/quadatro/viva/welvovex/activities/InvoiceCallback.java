package com.quadatro.viva.welvovex.activities;

import android.view.View;

import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.WelvoVexModel;

/**
 * Handles the receipt lookup for ReceiptScanActivity. Every path hides the progress bar before
 * anything else.
 */
public class InvoiceCallback implements hk.f_2 {

    private final ReceiptScanActivity activity;

    public InvoiceCallback(ReceiptScanActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(hk.d_2 apiCall, Throwable throwable) {

        ReceiptScanActivity.getBinding(activity).progressBar.setVisibility(View.GONE);

        AppUtils.showAlertDialog(
                ReceiptScanActivity.getInvoiceFailureActivity(activity),
                "Unable to Retrieve Invoice.",
                "Please try again later!",
                null
        );
    }

    @Override
    public void b(
            hk.d_2 apiCall,
            hk.l0_2 response
    )
    {

        ReceiptScanActivity.getBinding(activity).progressBar.setVisibility(View.GONE);

        // If e() holds, the body from a() is cast to ReceiptResponse and bound. A status of 404
        // shows the inline not-found layout. Any other status shows a dialog with the code and
        // message.
        if (response.e())
        {

            WelvoVexModel.ReceiptResponse receiptResponse = (WelvoVexModel.ReceiptResponse) response.a();

            ReceiptScanActivity.showReceiptFromCallback(activity, receiptResponse);

            return;
        }

        if (response.b() == 404)
        {
            ReceiptScanActivity.getBinding(activity).lyInvoiceNotFound.setVisibility(View.VISIBLE);

            return;
        }

        AppUtils.showAlertDialog(
                ReceiptScanActivity.getInvoiceErrorActivity(activity),
                "Unable to Retrieve Invoice.",
                "Status Code: "
                        + response.b()
                        + "\nMessage: "
                        + response.f(),
                null
        );
    }
}
