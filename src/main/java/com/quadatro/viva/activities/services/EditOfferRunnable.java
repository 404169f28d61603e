/*
 * Deferred action that opens the offer editor for an existing offer and passes its id and whether
 * it has child offers; the editor reports back to the activity under request code 2.
 */
package com.quadatro.viva.activities.services;

import android.content.Intent;

import com.quadatro.viva.model.MoneyTransferSolution.MyOffer;

public class EditOfferRunnable implements Runnable {

	private final TransferSolutionMyOffersActivity activity;
	private final MyOffer offer;

	protected EditOfferRunnable(TransferSolutionMyOffersActivity activity, MyOffer offer) {
		this.activity = activity;
		this.offer = offer;
	}


	@Override
	public void run() {
		final Intent intent = new Intent(activity.hostContext, TransferSolutionUpsertOfferActivity.class);
		intent.putExtra("extraSubmissionId", offer.getId());
		intent.putExtra("extraHasChildren", offer.hasChildren());

		activity.startActivityForResult(intent, 2);
	}

}
