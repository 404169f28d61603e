/*
 * Maps numeric feature ids to constants, and each constant carries a string resource from
 * MerchantStrings that getName resolves through a Context.
 */
package com.telsano.merchant.models;

import app.cache.MerchantStrings;

import android.content.Context;

public enum FeatureEnum {
    DTU(1, MerchantStrings.tlpmerchant_dtu),
    SMS(2, MerchantStrings.tlpmerchant_sms);

    private int id;
    private int resId;

    /**
     * Scans values() linearly and returns null when no constant matches, e.g. get(3) gives null,
     * so callers must check the result.
     */
    public static FeatureEnum get(int id) {
        for (FeatureEnum bundleEnum : values()) {
            if (bundleEnum.getId() == id) return bundleEnum;
        }

        return null;
    }

    FeatureEnum(int id, int resId) {
        this.id = id;
        this.resId = resId;
    }

    public int getId() {return id;}

    public String getName(Context context) {
        return context.getString(resId);
    }
}
