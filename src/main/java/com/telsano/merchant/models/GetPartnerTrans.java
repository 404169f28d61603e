/*
 * Wraps a partner-transactions response: a response code, a message and the list of PartnerTrans
 * rows. The list is null until it is set or parsed. getPartnerTrans returns the stored list
 * itself, so changes a caller makes to it show in this object.
 */
package com.telsano.merchant.models;

import java.util.ArrayList;

public class GetPartnerTrans {
    private int responseCode;
    private String responseMessage;
    private ArrayList<PartnerTrans> transactions;

    public ArrayList<PartnerTrans> getPartnerTrans() {
        return transactions;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setPartnerTrans(ArrayList<PartnerTrans> data) {
        transactions = data;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
