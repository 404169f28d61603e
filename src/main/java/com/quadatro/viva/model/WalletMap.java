/*
 * Pairs a list of Wallet objects, read from the JSON key Wallets, with an EnvironmentKey string.
 */
package com.quadatro.viva.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class WalletMap {

    @SerializedName("Wallets")
    public ArrayList<Wallet> wallets;

    public String EnvironmentKey;
}
