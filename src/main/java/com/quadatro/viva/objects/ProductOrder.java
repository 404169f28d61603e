package com.quadatro.viva.objects;

import java.util.ArrayList;

/**
 * A placed catalog order: its numbers and type, where it ships, how it was paid and its lines.
 */
public class ProductOrder {

    public String orderNumber;
    public String orderType;
    public String billNumber;
    public String expireDate;
    public String transactionId;
    public String shipTo;
    public String addressDetails;
    public String phoneNumber;
    public String paymentMethod;
    public String wallet;
    public String walletDetails;
    public String note;
    public ArrayList<ProductOrderItem> items = new ArrayList<>();

    /**
     * One order line, every amount already formatted with its unit.
     */
    public static class ProductOrderItem {
        public String name;
        public String quantity;
        public String unitPrice;
        public String price;
        public String points;
        public String shippingCompany;
        public String deliveryTime;
        public String shippingCost;
        public String totalPrice;
    }

    public String getOrderNumber() {
        return orderNumber != null ? orderNumber : transactionId;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getBillNumber() {
        return billNumber;
    }

    public String getExpireDate() {
        return expireDate;
    }

    public String getAddressDetails() {
        return addressDetails != null ? addressDetails : shipTo;
    }

    public String getWallet() {
        return wallet != null ? wallet : paymentMethod;
    }

    public String getWalletDetails() {
        return walletDetails;
    }

    public ArrayList<ProductOrderItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<ProductOrderItem> items) {
        this.items = items;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public void setShipTo(String shipTo) {
        this.shipTo = shipTo;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
