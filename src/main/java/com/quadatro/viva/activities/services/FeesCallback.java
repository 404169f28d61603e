package com.quadatro.viva.activities.services;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.MoneyTransferSolution.FeesPolicy;

import hk.d_2;
import hk.f_2;
import hk.l0_2;

/**
 * Handles the fees policy request. Both outcomes clear feesLoading so that the next
 * requestFeesPolicy can start a new fetch.
 */
public class FeesCallback implements f_2 {

	private final FeesLoader loader;

	protected FeesCallback(FeesLoader loader) {
		this.loader = loader;
	}

	@Override
	public void a(d_2 call, Throwable t) {
		loader.postFailure(new Exception(loader.activity.getString(R.string.occured_error)));

		loader.activity.feesLoading = false;
	}

	@Override
	public void b(d_2 call, l0_2 response) {
		if (response.e()) {
			// Cached before callers are notified, so a success callback sees a non-null
			// getFeesPolicy.
			VivaAppManager.setFeesPolicy((FeesPolicy) response.a());

			loader.postSuccess(response);
		} else {
			loader.postError(response.b(), AppUtils.parseErrorInfo(response).getMessage());
		}

		loader.activity.feesLoading = false;
	}

}
