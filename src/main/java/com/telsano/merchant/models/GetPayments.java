/*
 * Wraps a payments response with a code, a message and a list of Payment entries. The list stays
 * null when it is never set or is absent from the response, and getPayments returns that same list
 * reference without copying it.
 */
package com.telsano.merchant.models;

import java.util.ArrayList;

public class GetPayments {
    private int responseCode;
    private String responseMessage;
    private ArrayList<Payment> payments;

    public ArrayList<Payment> getPayments() {
        return payments;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public void setPayments(ArrayList<Payment> data) {
        payments = data;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseMessage(String responseMessage) {
        this.responseMessage = responseMessage;
    }
}
