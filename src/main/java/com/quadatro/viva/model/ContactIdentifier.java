/*
 * Pairs an account id with an identifier string through plain accessors. toString gives the
 * identifier so the object reads as that text when displayed.
 */
package com.quadatro.viva.model;

import android.text.TextUtils;

public class ContactIdentifier {
    public long accountID;
    public String identifier;

    public ContactIdentifier() {

    }

    public long getAccountID() {
        return accountID;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setAccountID(long accountID) {
        this.accountID = accountID;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Returns the identifier when it is non-null and non-empty. Otherwise it falls back to
     * Object's class-name-and-hash text.
     */
    @Override
    public String toString() {
        if (!TextUtils.isEmpty(identifier))
            return identifier;
        else return super.toString();
    }
}
