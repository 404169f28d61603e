/*
 * Handles the select button of the coupon picker built by showCouponDialog. If no coupon is
 * chosen, the picker stays open and a toast asks for a choice. If the coupon covers the whole
 * total, OrderPaymentTask starts at once. If it does not, a confirmation shows the amount left to
 * pay, and CouponConfirmListener starts the same task.
 */
package com.quadatro.viva.activities.services;

import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.quadatro.viva.R;
import com.quadatro.viva.model.Coupon;

import java.util.ArrayList;

public class CouponSelectClickListener implements View.OnClickListener {
    public final ProductBasketActivity activity;
    public final AlertDialog dialog;
    public final ArrayList coupons;
    public final String userName;
    public final String password;
    public final int authType;

    public CouponSelectClickListener(ProductBasketActivity activity, AlertDialog dialog, ArrayList coupons, String userName, String password, int authType) {
        this.activity = activity;
        this.dialog = dialog;
        this.coupons = coupons;
        this.userName = userName;
        this.password = password;
        this.authType = authType;
    }

    @Override
    public void onClick(View v) {
        // selectedCouponIndex is reset to -1 each time the picker opens and is set by
        // CouponSelectionAdapter when a row is tapped.
        if (activity.selectedCouponIndex == -1) {
            Toast.makeText(activity.context, activity.getString(R.string.title_select_tickets), Toast.LENGTH_LONG).show();
            return;
        }
        dialog.dismiss();
        final Coupon coupon = (Coupon) coupons.get(activity.selectedCouponIndex);
        // Example: total 20 and coupon value 15.5 ask for confirmation of the 4.5 difference,
        // while total 12 and value 15 pay straight away.
        if (activity.total > coupon.Value) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity.context);
            // weightFormat prints up to four fraction digits without trailing zeros, so 20 − 15.5
            // shows as "4.5".
            builder.setMessage(activity.getString(R.string.msg_note_that_x_payed_from_viva_wallets, activity.weightFormat.format((float) activity.total - coupon.Value)));
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.ok, new CouponConfirmListener(this, coupon));
            builder.show();
        } else {
            ProductBasketActivity.OrderPaymentTask task = activity.new OrderPaymentTask();
            String[] params = new String[]{userName, password, authType + "", coupon.WalletId + "", coupon.Value + ""};
            task.execute(params);
        }
    }
}
