/*
 * Fetches the wallet balances with Retrofit's blocking execute call and stores them in
 * activity.walletOptions. It picks the master wallet as selectedWallet and moves entries with
 * WalletId -1 to the front. It then posts WalletListUpdater to the UI thread.
 */
package com.quadatro.viva.activities.services.catalog;

import com.quadatro.viva.activities.services.VivaRepository;
import com.quadatro.viva.model.WalletBalance;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WalletBalanceLoader implements Runnable {

	public final boolean hideProgressBar;
	public final ProductCheckoutActivity activity;

	public WalletBalanceLoader(ProductCheckoutActivity activity, boolean hideProgressBar) {

		this.activity = activity;
		this.hideProgressBar = hideProgressBar;
	}

	@Override
	public void run() {

		try {
			Response response =
					VivaRepository.getInstance(
							ProductCheckoutActivity.getContext(activity)).getWalletBalances().execute();

			activity.walletOptions = (List<WalletBalance>) response.body();

			// A null or empty result still posts the UI update, as does any exception.
			if ((activity.walletOptions != null) && (activity.walletOptions.size() > 0)) {

				ArrayList<WalletBalance> bonusAdded = new ArrayList<>();
				for (Iterator<WalletBalance> iterator = activity.walletOptions.iterator(); iterator.hasNext(); ) {

					WalletBalance wb = iterator.next();
					// If several wallets are master, the last one in the list is selected.
					if (wb.IsMaster)
						activity.selectedWallet = wb;

					if (wb.WalletId == -1) {
						// The condition is always false inside this branch, so each entry goes to
						// index 0 and the order is reversed: A then B becomes [B, A].
						bonusAdded.add(wb.WalletId != -1 ? bonusAdded.size() : 0, wb);
						iterator.remove();
					}
				}

				if (bonusAdded.size() > 0)
					activity.walletOptions.addAll(0, bonusAdded);

				// When the selected wallet is not among the first five entries, the entry at index
				// 1 is selected instead; for example, a selection at index 7 makes the loop stop
				// at 5.
				if (activity.walletOptions.size() > 5) {
					int selectIndex = 0;

					while ((selectIndex < 5) && (activity.walletOptions.get(selectIndex).WalletId != activity.selectedWallet.WalletId))
						selectIndex++;

					if (selectIndex == 5) {
						activity.selectedWallet = activity.walletOptions.get(1);
					}
				}

			}
		} catch (Exception sce) {
			sce.getMessage();
		}
		activity.runOnUiThread(new WalletListUpdater(this));
	}
}
