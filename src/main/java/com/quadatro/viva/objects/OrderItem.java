/*
 * A mutable Parcelable record of item fields with plain getters and setters, passed between
 * Android components as a parcel. writeToParcel and the Parcel constructor move every field in one
 * fixed order, which differs from the declaration order. Nested values travel with them: specs as
 * a Parcelable, and shippingCompanies as a typed list rebuilt with ShippingCompany.CREATOR. Some
 * fields have only a setter and others only a getter; the public fields can be read and written
 * directly.
 */
package com.quadatro.viva.objects;

import android.os.Parcel;
import android.os.Parcelable;

import com.quadatro.viva.model.ProductSpecsCombination;
import com.quadatro.viva.model.ShippingCompany;

import java.util.ArrayList;

public class OrderItem implements Parcelable {

    public long id;
    public String title;
    public float rating;
    public double price;
    public double lowerBound;
    public double rate;
    public double discount;
    public String code;
    public String label;
    /**
     * Defaults to -1 so an item that was never placed can be told apart from the one at index 0.
     */
    public int index = -1;
    public long createdAt;
    public double total;
    public String description;
    public long timestamp;
    public int quantity;
    public long deadline;
    public boolean flagged = false;
    /**
     * Raw list; it must hold ShippingCompany objects, because the parcel code writes it as a typed
     * list and rebuilds it with ShippingCompany.CREATOR.
     */
    public ArrayList shippingCompanies;
    public long duration;
    public double weight;
    public double fee;
    public ProductSpecsCombination specs;
    public boolean available;
    public String message;
    public boolean enabled = true;
    public float score;
    public float maxDistance;
    public float minDistance;
    public float height;
    public String comment;
    /**
     * Starts as an empty string, but a null set through setNote or read from a parcel replaces it.
     */
    public String note = "";
    public int sortOrder;


    /**
     * Leaves every field at its default: index -1, enabled true, flagged false, note "".
     */
    public OrderItem(){

    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public double getLowerBound() {
        return lowerBound;
    }

    public void setLowerBound(double lowerBound) {
        this.lowerBound = lowerBound;
    }

    public double getRate() {
        return rate;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public double getDiscount() {
        return discount;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public double getTotal() {
        return total;
    }

    public void setTotal(double total) {
        this.total = total;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public long getDeadline() {
        return deadline;
    }

    public void setDeadline(long deadline) {
        this.deadline = deadline;
    }

    public boolean isFlagged() {
        return flagged;
    }

    public long getDuration() {
        return duration;
    }

    public double getFee() {
        return fee;
    }

    public ProductSpecsCombination getSpecs() {
        return specs;
    }

    public void setSpecs(ProductSpecsCombination specs) {
        this.specs = specs;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public float getScore() {
        return score;
    }

    public void setMaxDistance(float maxDistance) {
        this.maxDistance = maxDistance;
    }

    public float getMaxDistance() {
        return maxDistance;
    }

    public void setMinDistance(float minDistance) {
        this.minDistance = minDistance;
    }

    public float getMinDistance() {
        return minDistance;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getHeight() {
        return height;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns the stored list itself, so changes made by the caller show up in this item.
     */
    public ArrayList getShippingCompanies() {
        return shippingCompanies;
    }

    public void setShippingCompanies(ArrayList shippingCompanies) {
        this.shippingCompanies = shippingCompanies;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every write here is matched by a read at the same position in the Parcel constructor;
        // adding, removing or moving a field means changing both, or every later value is read
        // from the wrong bytes.
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeFloat(this.rating);
        dest.writeDouble(this.price);
        dest.writeDouble(this.lowerBound);
        dest.writeDouble(this.rate);
        dest.writeDouble(this.discount);
        dest.writeString(this.code);
        dest.writeString(this.label);
        dest.writeInt(this.index);
        dest.writeLong(this.createdAt);
        dest.writeDouble(this.total);
        dest.writeString(this.description);
        dest.writeLong(this.timestamp);
        dest.writeInt(this.quantity);
        dest.writeLong(this.deadline);
        // Booleans go as one byte, 1 or 0, and are read back as true for any nonzero byte.
        dest.writeByte(this.flagged ? (byte) 1 : (byte) 0);
        dest.writeLong(this.duration);
        dest.writeDouble(this.weight);
        dest.writeDouble(this.fee);
        // writeParcelable also records the concrete class name, so the reader must pass
        // ProductSpecsCombination's class loader to rebuild it.
        dest.writeParcelable(this.specs, flags);
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
        dest.writeString(this.message);
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        // The parcel order is score, height, maxDistance, minDistance, not the declaration order;
        // the constructor reads them in the same sequence.
        dest.writeFloat(this.score);
        dest.writeFloat(this.height);
        dest.writeFloat(this.maxDistance);
        dest.writeFloat(this.minDistance);
        dest.writeString(this.comment);
        dest.writeString(this.note);
        dest.writeTypedList(this.shippingCompanies);
        dest.writeInt(this.sortOrder);
    }

    /**
     * Reads the fields back in exactly the sequence writeToParcel wrote them, so the defaults from
     * the field declarations are replaced by the parcel's values.
     */
    public OrderItem(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.rating = in.readFloat();
        this.price = in.readDouble();
        this.lowerBound = in.readDouble();
        this.rate = in.readDouble();
        this.discount = in.readDouble();
        this.code = in.readString();
        this.label = in.readString();
        this.index = in.readInt();
        this.createdAt = in.readLong();
        this.total = in.readDouble();
        this.description = in.readString();
        this.timestamp = in.readLong();
        this.quantity = in.readInt();
        this.deadline = in.readLong();
        this.flagged = in.readByte() != 0;
        this.duration = in.readLong();
        this.weight = in.readDouble();
        this.fee = in.readDouble();
        this.specs = in.readParcelable(ProductSpecsCombination.class.getClassLoader());
        this.available = in.readByte() != 0;
        this.message = in.readString();
        this.enabled = in.readByte() != 0;
        this.score = in.readFloat();
        this.height = in.readFloat();
        this.maxDistance = in.readFloat();
        this.minDistance = in.readFloat();
        this.comment = in.readString();
        this.note = in.readString();
        // Rebuilds the list with ShippingCompany.CREATOR, so each element comes back as a
        // ShippingCompany.
        this.shippingCompanies = in.createTypedArrayList(ShippingCompany.CREATOR);
        this.sortOrder = in.readInt();
    }

    /**
     * Android uses CREATOR to rebuild an OrderItem from a parcel and to size typed arrays of them.
     */
    public static final Parcelable.Creator<OrderItem> CREATOR = new Parcelable.Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel source) {
            return new OrderItem(source);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };
}
