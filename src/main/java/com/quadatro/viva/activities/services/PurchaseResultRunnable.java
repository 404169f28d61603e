/*
 * Runs on the UI thread once PurchaseRunnable has finished: it dismisses the processing dialog,
 * then either rebuilds the ticket from the activity's filled state, updates the stored copy and
 * opens TicketActivity, or shows a failure alert with the result detail. All state comes from the
 * wrapped PurchaseRunnable and its activity.
 */
package com.quadatro.viva.activities.services;

import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.activities.TicketActivity;
import com.quadatro.viva.objects.Transaction2;

// Runnable for building the ticket on the UI thread after purchase has completed
public class PurchaseResultRunnable implements Runnable {
	public final PurchaseRunnable purchase;
	public PurchaseResultRunnable(PurchaseRunnable purchaseRunnable) {
		purchase = purchaseRunnable;
	}
	@Override
	public void run() {
		// purchaseSucceeded was written on the worker thread and is read here only after
		// runOnUiThread has posted this runnable.
		purchase.activity.processingDialog.dismiss();
		if (purchase.activity.purchaseSucceeded) {
			// The ticket uses the transaction id given to startPurchase, not paymentInfo; the
			// final argument 1 matches the success path in PurchaseTask.
			Transaction2 ticket = Transaction2.createVoucher(purchase.transactionId, purchase.activity.selectedProduct.PRODUCT_NAME, 1, purchase.activity.selectedProduct.SALES_PRICE, purchase.activity.selectedProduct.SALES_PRICE, ProductsListActivity.getWalletInfo(purchase.activity).getText(), ProductsListActivity.getOrderInfo(purchase.activity).getText(),
					ProductsListActivity.getAccountInfo(purchase.activity).getValue(), ProductsListActivity.getLastUpdated(purchase.activity), ProductsListActivity.getTotalPrice(purchase.activity).getDecimal(), 1);
			VivaAppManager.getInstance(purchase.activity.context).updateLocalObject(ticket);
			purchase.activity.startActivity(new Intent(purchase.activity.context, TicketActivity.class).putExtra("_id", ticket).putExtra("FromCatalogue", true));
		}
		else {
			AlertDialog.Builder buc = new AlertDialog.Builder(purchase.activity.context);
			buc.setTitle(R.string.failed);
			buc.setMessage(ProductsListActivity.getResultStatus(purchase.activity).getDetail());
			buc.setPositiveButton(R.string.ok, null);
			buc.show();
		}
	}

}
