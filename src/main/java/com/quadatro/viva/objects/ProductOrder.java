package com.quadatro.viva.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * A placed catalog order: its numbers and type, where it ships, how it was paid and its lines.
 */
public class ProductOrder implements Parcelable {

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

    public ProductOrder() {
    }

    public ProductOrder(Parcel in) {
        orderNumber = in.readString();
        orderType = in.readString();
        billNumber = in.readString();
        expireDate = in.readString();
        transactionId = in.readString();
        shipTo = in.readString();
        addressDetails = in.readString();
        phoneNumber = in.readString();
        paymentMethod = in.readString();
        wallet = in.readString();
        walletDetails = in.readString();
        note = in.readString();
        items = in.createTypedArrayList(ProductOrderItem.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderNumber);
        dest.writeString(orderType);
        dest.writeString(billNumber);
        dest.writeString(expireDate);
        dest.writeString(transactionId);
        dest.writeString(shipTo);
        dest.writeString(addressDetails);
        dest.writeString(phoneNumber);
        dest.writeString(paymentMethod);
        dest.writeString(wallet);
        dest.writeString(walletDetails);
        dest.writeString(note);
        dest.writeTypedList(items);
    }

    public static final Parcelable.Creator<ProductOrder> CREATOR = new Creator<ProductOrder>() {
        @Override
        public ProductOrder[] newArray(int size) {
            return new ProductOrder[size];
        }

        @Override
        public ProductOrder createFromParcel(Parcel source) {
            return new ProductOrder(source);
        }
    };

    /**
     * One order line, every amount already formatted with its unit.
     */
    public static class ProductOrderItem implements Parcelable {
        public String name;
        public String quantity;
        public String unitPrice;
        public String price;
        public String points;
        public String shippingCompany;
        public String deliveryTime;
        public String shippingCost;
        public String totalPrice;

        public ProductOrderItem() {
        }

        public ProductOrderItem(Parcel in) {
            name = in.readString();
            quantity = in.readString();
            unitPrice = in.readString();
            price = in.readString();
            points = in.readString();
            shippingCompany = in.readString();
            deliveryTime = in.readString();
            shippingCost = in.readString();
            totalPrice = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(quantity);
            dest.writeString(unitPrice);
            dest.writeString(price);
            dest.writeString(points);
            dest.writeString(shippingCompany);
            dest.writeString(deliveryTime);
            dest.writeString(shippingCost);
            dest.writeString(totalPrice);
        }

        public static final Parcelable.Creator<ProductOrderItem> CREATOR = new Creator<ProductOrderItem>() {
            @Override
            public ProductOrderItem[] newArray(int size) {
                return new ProductOrderItem[size];
            }

            @Override
            public ProductOrderItem createFromParcel(Parcel source) {
                return new ProductOrderItem(source);
            }
        };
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
