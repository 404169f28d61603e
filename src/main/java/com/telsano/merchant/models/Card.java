/*
 * Pairs an activation flag, false until set, with a list of AccountPoints; the getter returns the
 * stored list itself, so a caller's edits change this card's list.
 */
package com.telsano.merchant.models;

import java.util.ArrayList;

public class Card {

    private boolean isActivated;
    private ArrayList<AccountPoints> AccountPoints;

    public ArrayList<AccountPoints> getAccountPoints() {
        return AccountPoints;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public void setAccountPoints(ArrayList<AccountPoints> accountPoints) {
        AccountPoints = accountPoints;
    }

    public void setActivated(boolean activated) {
        isActivated = activated;
    }
}
