/*
 * Retrofit callback for the fees-policy request. It turns the response or failure into a success,
 * error or failure report through the loader, and in every case clears the activity's fees-loading
 * flag so a later request can start.
 */
package com.quadatro.viva.activities.services;

import com.quadatro.viva.R;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.MoneyTransferSolution.FeesPolicy;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeesCallback implements Callback {

	private final FeesLoader loader;

	protected FeesCallback(FeesLoader loader) {
		this.loader = loader;
	}

	@Override
	public void onFailure(Call call, Throwable t) {
		loader.postFailure(new Exception(loader.activity.getString(R.string.occured_error)));

		loader.activity.feesLoading = false;
	}

	@Override
	public void onResponse(Call call, Response response) {
		if (response.isSuccessful()) {
			// Cached before postSuccess so that callbacks which check the cached policy find it
			// already set.
			VivaAppManager.setFeesPolicy((FeesPolicy) response.body());

			loader.postSuccess(response);
		} else {
			loader.postError(response.code(), AppUtils.parseErrorInfo(response).getMessage());
		}

		loader.activity.feesLoading = false;
	}

}
