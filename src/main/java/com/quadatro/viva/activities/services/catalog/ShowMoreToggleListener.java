/*
 * Toggles the payment-option list in ProductCheckoutActivity, reaching the activity through
 * updater.loader. When fewer option views are shown than walletOptions holds, it expands the list
 * and sets the label to "show less". Otherwise it moves the selected wallet to the top, collapses
 * the list and sets the label to "show more".
 */
package com.quadatro.viva.activities.services.catalog;

import android.view.View;

import com.quadatro.viva.R;

public class ShowMoreToggleListener implements View.OnClickListener {

	public final WalletListUpdater updater;

	public ShowMoreToggleListener(final WalletListUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onClick(View v) {

		if (ProductCheckoutActivity.getPayMethodOptions(updater.loader.activity).getChildCount() < updater.loader.activity.walletOptions
				.size()) {


			ProductCheckoutActivity.invokeShowPaymentOptions(updater.loader.activity, true);
			ProductCheckoutActivity.getPayMethodToggle(updater.loader.activity).setText(R.string.show_less);

		} else {

			ProductCheckoutActivity.invokeMoveSelectedWalletToTop(updater.loader.activity);

			ProductCheckoutActivity.invokeShowPaymentOptions(updater.loader.activity, false);
			ProductCheckoutActivity.getPayMethodToggle(updater.loader.activity).setText(R.string.show_more);

		}
	}
}
