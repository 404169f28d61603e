/*
 * Handles the OK button of the dialog shown when the basket total is larger than the chosen
 * coupon's value. It starts the activity's OrderPaymentTask with the credentials kept by the
 * CouponSelectClickListener that opened the dialog, plus the coupon's wallet id and value.
 */
package com.quadatro.viva.activities.services;

import android.content.DialogInterface;

import com.quadatro.viva.model.Coupon;

public class CouponConfirmListener implements DialogInterface.OnClickListener {
    public final CouponSelectClickListener selectClickListener;
    public final Coupon coupon;

    public CouponConfirmListener(CouponSelectClickListener selectClickListener, Coupon coupon) {
        this.selectClickListener = selectClickListener;
        this.coupon = coupon;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ProductBasketActivity.OrderPaymentTask task = this.selectClickListener.activity.new OrderPaymentTask();
        // The order must match OrderPaymentTask.doInBackground: user name, password, auth type,
        // then wallet id and value, which are parsed as long and float.
        String[] params = new String[]{this.selectClickListener.userName, this.selectClickListener.password, this.selectClickListener.authType + "", this.coupon.WalletId + "", this.coupon.Value + ""};
        task.execute(params);
    }
}
