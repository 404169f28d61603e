/*
 * Holds two public double balances that callers read directly; both default to 0.0.
 */
package com.telsano.merchant.models;

public class Balance {
    public double AvailableBalance, StoreBalance;
}
