/*
 * Callback for a fees-policy request made before an action. Every outcome first dismisses the
 * activity's progress indicator; success then runs the held action, while an error or failure
 * shows its message as a short toast instead.
 */
package com.quadatro.viva.activities.services;

import android.widget.Toast;

import com.quadatro.viva.globaltools.ApiClient;

public class SessionCallback implements ApiClient.ResultCallback2 {

	private final TransferSolutionMyOffersActivity activity;
	private final Runnable runnable;

	protected SessionCallback(TransferSolutionMyOffersActivity activity, Runnable runnable) {
		this.activity = activity;
		this.runnable = runnable;
	}

	@Override
	public void onSuccess(Object data) {
		activity.dismissProgress();

		runnable.run();
	}

	@Override
	public void onError(int statusCode, String message) {
		activity.dismissProgress();

		Toast.makeText(activity.hostContext, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onFailure(Throwable t) {
		activity.dismissProgress();

		Toast.makeText(activity.hostContext, t.getMessage(), Toast.LENGTH_SHORT).show();
	}

}
