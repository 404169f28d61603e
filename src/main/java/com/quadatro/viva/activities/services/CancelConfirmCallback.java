/*
 * Confirmation-dialog callback for cancelling one offer: confirming asks the activity to cancel
 * that offer on the server by its id, while dismissing does nothing.
 */
package com.quadatro.viva.activities.services;

import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.MoneyTransferSolution.MyOffer;

public class CancelConfirmCallback implements AppUtils.ConfirmCallback {

	private final TransferSolutionMyOffersActivity activity;
	private final MyOffer offer;

	protected CancelConfirmCallback(TransferSolutionMyOffersActivity activity, MyOffer offer) {
		this.activity = activity;
		this.offer = offer;
	}

	@Override
	public void onConfirm() {
		activity.deleteOffer(offer.getId());
	}

	@Override
	public void onCancel() {}

}
