/*
 * Runs on the UI thread after WalletBalanceLoader. It hides the progress bar when asked and shows
 * the payment options collapsed. With more than five options it shows the toggle labelled "show
 * more" and attaches ShowMoreToggleListener.
 */
package com.quadatro.viva.activities.services.catalog;

import android.view.View;

import com.quadatro.viva.R;

public class WalletListUpdater implements Runnable {

	public final WalletBalanceLoader loader;

	public WalletListUpdater(final WalletBalanceLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		if (loader.hideProgressBar) {
			ProductCheckoutActivity.getProgressBar(loader.activity).setVisibility(View.GONE);
		}
		ProductCheckoutActivity.invokeShowPaymentOptions(loader.activity, false);

		if (loader.activity.walletOptions != null && loader.activity.walletOptions.size() > 5) {

			ProductCheckoutActivity.getPayMethodToggle(loader.activity).setText(R.string.show_more);
			ProductCheckoutActivity.getPayMethodToggle(loader.activity).setVisibility(View.VISIBLE);
			ProductCheckoutActivity.getPayMethodToggle(loader.activity).setOnClickListener(new ShowMoreToggleListener(this));

		} else {
			// Removing the listener as well as hiding the toggle drops any handler attached by an
			// earlier load.
			ProductCheckoutActivity.getPayMethodToggle(loader.activity).setOnClickListener(null);
			ProductCheckoutActivity.getPayMethodToggle(loader.activity).setVisibility(View.GONE);
		}
	}
}
