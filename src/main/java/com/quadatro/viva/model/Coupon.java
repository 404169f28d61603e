/*
 * Plain coupon record: a numeric float Value and a separate preformatted DisplayValue.
 */
package com.quadatro.viva.model;

public class Coupon {
    public long StoreId;
    public long WalletId;
    public float Value;
    public String DisplayValue;
    public int Count;
    public String ExpiresAt;
    public String DisplayName;
}
