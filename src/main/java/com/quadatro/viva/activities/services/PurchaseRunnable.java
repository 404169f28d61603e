/*
 * Runs on a worker thread started by startPurchase, calls fetchPayment with the stored session
 * credentials, writes the outcome into the activity's purchaseSucceeded and resultStatus, and then
 * posts PurchaseResultRunnable to the UI thread. The activity's setting objects are passed into
 * each call and read back by the result runnable.
 */
package com.quadatro.viva.activities.services;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;

// Confirms the purchase, retrying up to three times on transient result codes
public class PurchaseRunnable implements Runnable {
	public final ProductsListActivity activity;
	public final String transactionId;

	public PurchaseRunnable(ProductsListActivity act, String transactionId) {
		activity = act;
		this.transactionId = transactionId;
	}

	@Override
	public void run() {
		activity.purchaseSucceeded = false;
		for (int i = 0; i < 3; i++) {
			// Credentials come from UserSession, unlike PurchaseTask, which encrypts entered ones;
			// fetchPayment gets the id stored in paymentInfo, while this runnable's transactionId
			// is used only for the ticket.
			activity.purchaseSucceeded = VivaAppManager.getInstance(activity.context).fetchPayment(UserSession.getUsername(activity.context), UserSession.getPassword(activity.context),
					ProductsListActivity.getPaymentInfo(activity).getText(), ProductsListActivity.getPaymentInfo(activity), ProductsListActivity.getTaxSession(activity)
					, ProductsListActivity.getGiftSession(activity), ProductsListActivity.getShippingAddress(activity), ProductsListActivity.getCardHolder(activity), ProductsListActivity.getCardCvv(activity)
					, ProductsListActivity.getGiftMessage(activity), ProductsListActivity.getDiscountSession(activity), ProductsListActivity.getShippingSession(activity), ProductsListActivity.getDiscountCode(activity)
					, ProductsListActivity.getTotalPrice(activity), ProductsListActivity.getCouponCode(activity), ProductsListActivity.getLastUpdated(activity), ProductsListActivity.getBillingAddress(activity)
					, ProductsListActivity.getWalletInfo(activity), ProductsListActivity.getGiftRecipient(activity), ProductsListActivity.getOrderInfo(activity), ProductsListActivity.getAccountInfo(activity)
					, ProductsListActivity.getCartSummary(activity), ProductsListActivity.getResultStatus(activity));
			// Stops on success or on any code outside 192, 99, 98 and 88: a first failure with 98
			// followed by success makes two calls.
			if (activity.purchaseSucceeded || (ProductsListActivity.getResultStatus(activity).getCode() != 192 && ProductsListActivity.getResultStatus(activity).getCode() != 99 && ProductsListActivity.getResultStatus(activity).getCode() != 98 && ProductsListActivity.getResultStatus(activity).getCode() != 88)) {
				break;
			}
		}
		// Posted whether the purchase succeeded or failed, so the processing dialog is always
		// dismissed.
		activity.runOnUiThread(new PurchaseResultRunnable(this));
	}

}
