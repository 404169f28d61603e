/*
 * Holds a place visit with a time span, name, coordinates, address, accuracy and priority, and
 * also serves as a payment line by reusing those same fields under payment-named accessors.
 * Because both views share storage, one instance holds either a place or a payment at a time;
 * setting a payment amount changes latitude, and setting an account changes endTime.
 */
package com.quadatro.viva.objects;

public class Place2 {
    public long startTime;
    public long endTime;
    public String name;
    public double latitude;
    public String address;
    public int accuracy;
    public int priority;
    public double longitude;

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getName() {
        return name;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public int getPriority() {
        return priority;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    // The same item as a payment line (buildPaymentXml): the method is kept in accuracy, the
    // provider in priority, the account in endTime, amount and total in latitude and longitude,
    // the payer in name and the gateway key in address.
    public int getPaymentMethod() {
        // The method is returned as the stored int; no range check is made on it.
        return accuracy;
    }

    public void setPaymentMethod(int paymentMethod) {
        this.accuracy = paymentMethod;
    }

    public int getProviderId() {
        return priority;
    }

    public void setPaymentProviderId(int providerId) {
        this.priority = providerId;
    }

    public long getAccountId() {
        return endTime;
    }

    /**
     * Writes endTime, so a later setEndTime replaces the account; for example, setAccountId(42)
     * then setEndTime(1000) makes getAccountId() return 1000.
     */
    public void setAccountId(long accountId) {
        this.endTime = accountId;
    }

    public double getAmount() {
        return latitude;
    }

    /**
     * After this, getLatitude returns the amount too, since both read latitude.
     */
    public void setPaymentAmount(double amount) {
        this.latitude = amount;
    }

    public double getTotal() {
        return longitude;
    }

    /**
     * The total is stored separately from the amount and is not computed from it here;
     * setPaymentTotal(10.0) keeps 10.0 whatever the amount is.
     */
    public void setPaymentTotal(double total) {
        this.longitude = total;
    }

    /**
     * There is no payment-named setter for the payer; it is filled through setName.
     */
    public String getPayBy() {
        return name;
    }

    public String getGatewayKey() {
        return address;
    }

    public void setPaymentGatewayKey(String gatewayKey) {
        this.address = gatewayKey;
    }
}
