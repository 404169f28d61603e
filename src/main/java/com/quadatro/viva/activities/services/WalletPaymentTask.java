/*
 * Performs the donation call for the chosen wallet balance and posts the outcome back through
 * runOnUiThread. It builds one Place2 entry whose fields depend on the balance, turns it into XML
 * with AppUtils.buildPaymentXml, and calls donate on the provider's VivaAppManager along with the
 * activity's campaign, reference and response holders. The boolean result goes to a
 * PaymentResultTask, and any exception goes to a PaymentErrorTask.
 */
package com.quadatro.viva.activities.services;

import com.quadatro.viva.UserSession;
import com.quadatro.viva.VivaAppManager;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.model.WalletBalance;
import com.quadatro.viva.objects.Place2;

import java.util.ArrayList;

public class WalletPaymentTask implements Runnable {
	public final SelectWalletToPayActvity activity;
	public final WalletBalance balance;

	public WalletPaymentTask(SelectWalletToPayActvity activity, WalletBalance balance) {
		this.activity = activity;
		this.balance = balance;
	}

	@Override
	public void run() {
		try {
			String deliveryAddressStr = "";
			Place2 place = new Place2();
			WalletBalance walletBalance = this.balance;
			// There are three cases. BehaviourId 2 sets accuracy and priority to 2. Otherwise,
			// WalletId 3 sets accuracy 3 and sends the activity's delivery address. Any other
			// wallet sets accuracy 1 and stores the wallet id as the end time. BehaviourId is
			// checked first, so it wins when both match.
			if (walletBalance.BehaviourId == 2) {
				place.setAccuracy(2);
				place.setPriority(2);
			} else if (walletBalance.WalletId == 3) {
				place.setAccuracy(3);
				deliveryAddressStr = this.activity.deliveryAddress.getAddressString();
			} else {
				place.setAccuracy(1);
				place.setEndTime(this.balance.WalletId);
			}
			place.setLatitude(this.activity.transferAmount);
			place.setLongitude(this.activity.transferAmount);
			ArrayList<Place2> places = new ArrayList<>();
			places.add(place);
			String paymentXml = AppUtils.buildPaymentXml(places);
			long walletId = UserSession.getWalletId(this.activity.context);
			// A zero donationWalletId falls back to the session's wallet id and is written back to
			// the activity, so later runs reuse it.
			if (this.activity.donationWalletId == 0) {
				this.activity.donationWalletId = walletId;
			}
			boolean result = VivaAppManager.getInstanceForEnvironment(this.activity.context, SelectWalletToPayActvity.GetProviderName(this.activity)).donate(this.activity.donationWalletId, this.activity.campaignCurrency.CampaignId, paymentXml, "", deliveryAddressStr, -1, this.activity.isPublic, SelectWalletToPayActvity.GetTransactionNumber(this.activity), SelectWalletToPayActvity.GetReferenceNumber(this.activity), SelectWalletToPayActvity.GetPaymentReference(this.activity), SelectWalletToPayActvity.GetPaymentResponse(this.activity));
			SelectWalletToPayActvity selectWalletToPayActvity = this.activity;
			// When result is false, PaymentResultTask shows the message from the payment response
			// holder.
			selectWalletToPayActvity.runOnUiThread(new PaymentResultTask(this, result));
		} catch (Exception e) {
			// Any exception from building the XML or from the donate call ends in a generic error
			// toast, and no result task is posted.
			this.activity.runOnUiThread(new PaymentErrorTask(this));
			e.getMessage();
		}
	}
}
