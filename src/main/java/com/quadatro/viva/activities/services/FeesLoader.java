/*
 * Starts the fees-policy request for the activity and hands its outcome, on the UI thread, to
 * whatever callback the activity holds in feesCallback. run checks connectivity and then enqueues
 * the call with FeesCallback, which reports back through the post methods. Each post method drops
 * the outcome when no callback is set. The callback is read again when the posted task runs, so a
 * callback registered after the request began still receives the result.
 */
package com.quadatro.viva.activities.services;

import com.quadatro.viva.R;
import com.quadatro.viva.QuadatroApplication;
import com.quadatro.viva.globaltools.ApiClient;
import com.quadatro.viva.model.MoneyTransferSolution.FeesPolicy;

import retrofit2.Call;

public class FeesLoader implements Runnable {

	public final TransferSolutionMyOffersActivity activity;

	protected FeesLoader(TransferSolutionMyOffersActivity activity) {
		this.activity = activity;
	}

	public final void postFailure(Throwable t) {
		// Nothing to deliver without a registered callback
		if (activity.feesCallback == null) {
			return;
		}

		activity.runOnUiThread(() -> deliverFailure(t));
	}

	public final void postError(int statusCode, String message) {
		// Nothing to deliver without a registered callback
		if (activity.feesCallback == null) {
			return;
		}

		activity.runOnUiThread(() -> deliverError(statusCode, message));
	}

	public final void postSuccess(Object data) {
		// Nothing to deliver without a registered callback
		if (activity.feesCallback == null) {
			return;
		}

		activity.runOnUiThread(() -> deliverSuccess(data));
	}

	private void deliverFailure(Throwable t) {
		activity.feesCallback.onFailure(t);
	}

	private void deliverError(int statusCode, String message) {
		activity.feesCallback.onError(statusCode, message);
	}

	private void deliverSuccess(Object data) {
		activity.feesCallback.onSuccess(data);
	}

	@Override
	public void run() {
		if (!QuadatroApplication.getInstance().isNetConnected()) {
			postFailure(new Exception(activity.getString(R.string.checkconnectionerror)));

			// Cleared here because no FeesCallback will run to clear it.
			activity.feesLoading = false;

			return;
		}

		ApiClient.TransferSolutionService service = ApiClient.createDefaultRetrofit().create(ApiClient.TransferSolutionService.class);

		Call<FeesPolicy> call = service.getFeesPolicy();
		call.enqueue(new FeesCallback(this));
	}

}
