/*
 * Applies the amount typed in the edit dialog to the contact while keeping the bill total fixed,
 * by taking any increase from the user's own share. A decrease is rounded to cents and stored. An
 * increase is allowed only up to what the user's entry still holds. refreshSelfAmount then sets
 * the user's share to the remainder and rewrites every price row.
 */
package com.quadatro.viva.activities.services.catalog;

import android.content.DialogInterface;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatEditText;

import com.quadatro.viva.objects.ContactEntry;

public class AmountSaveListener implements DialogInterface.OnClickListener {

	public final AmountEditListener editListener;
	public final AppCompatEditText amountInput;

	public AmountSaveListener(AmountEditListener editListener, AppCompatEditText amountInput) {
		this.editListener = editListener;
		this.amountInput = amountInput;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		try {
			String stringVal = amountInput.getText().toString();
			// Empty input leaves the amount unchanged.
			if (!TextUtils.isEmpty(stringVal)) {

				double currentValue = editListener.contact.getTimeStamp();
				// Text that does not parse throws here, is caught below, and leaves the amount
				// unchanged.
				double newValue = Double.parseDouble(stringVal);
				// The same value needs no store or redraw.
				if (newValue == currentValue) return;

				if (newValue < currentValue) {
					editListener.contact.setTimeStamp(SplitBillActivity.roundCents(newValue));
					SplitBillActivity.refreshSelfAmount(editListener.activity, true);

				} else {

                    ContactEntry client = SplitBillActivity.findContactOf(editListener.activity, SplitBillActivity.getClientId(editListener.activity));
					if (client == null) return;
					double ownerAmt = client.getTimeStamp();

					if (newValue - currentValue <= ownerAmt) {
						editListener.contact.setTimeStamp(SplitBillActivity.roundCents(newValue));

					} else {
						// Example: current 10, the user holds 5, typed 20: the rise of 10 exceeds
						// 5, so the contact gets 15 and the user's share becomes 0.
						editListener.contact.setTimeStamp(currentValue  + ownerAmt);
					}
					SplitBillActivity.refreshSelfAmount(editListener.activity, true);
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
