package com.telsano.merchant.models;

import app.cache.MerchantStrings;

import android.content.Context;

public enum PaymentMethod {

	SALE_PAY_CASH(0, MerchantStrings.tlpmerchant_cash),
	SALE_PAY_CARD(1, MerchantStrings.tlpmerchant_card),
	/**
	 * Ids are not contiguous (7 follows 1), so look methods up by id, never by ordinal.
	 */
	SALE_PAY_POINTS(7, MerchantStrings.tlpmerchant_points);

	/**
	 * @param id
	 * @return The payment method, or NULL if no such method exists.
	 */
	public static PaymentMethod get(int id) {
		// Linear scan over every constant; an unknown id returns null, so callers must check.
		for (PaymentMethod method : PaymentMethod.values()) {
			if (method.getId() == id) {
				return method;
			}
		}
		return null;
	}

	private int id;
	private int resId;

	private PaymentMethod(int id, int resId) {
		this.id = id;
		this.resId = resId;
	}

	/**
	 * @return The ID of this payment type.
	 */
	public int getId() {
		return this.id;
	}

    /**
     * @param context Context
     * @return The translated name of this payment type.
     */
	public String getName(Context context) {
		// Resolved on each call through the given context, so the text follows that context's
		// resources.
		return context.getString(this.resId);
	}




}
