/*
 * A Parcelable shipment record with public fields for the origin and destination coordinates,
 * times, distance, cost, status and reference. writeToParcel and the Parcel constructor move the
 * fields in one fixed order, so the two must change together.
 */
package com.quadatro.viva.objects;

import android.os.Parcel;
import android.os.Parcelable;

public class Shipment implements Parcelable {
    public long shipmentId;
    public double weight;
    public double originLat, originLng, destLat, destLng;
    public long pickupTime, deliveryTime;
    public double distance;
    public double cost;
    public int status;
    public String reference;
    public long updatedAt;

    public Shipment(){

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order puts pickupTime and deliveryTime before the four coordinates, unlike
        // the declarations; the Parcel constructor follows this same order.
        dest.writeLong(this.shipmentId);
        dest.writeDouble(this.weight);
        dest.writeLong(this.pickupTime);
        dest.writeLong(this.deliveryTime);
        dest.writeDouble(this.originLat);
        dest.writeDouble(this.originLng);
        dest.writeDouble(this.destLat);
        dest.writeDouble(this.destLng);
        dest.writeDouble(this.distance);
        dest.writeDouble(this.cost);
        dest.writeInt(this.status);
        dest.writeString(this.reference);
        dest.writeLong(this.updatedAt);
    }

    public Shipment(Parcel in) {
        // Reads each value at the position writeToParcel wrote it; a mismatch would put the wrong
        // bytes in every later field.
        this.shipmentId = in.readLong();
        this.weight = in.readDouble();
        this.pickupTime = in.readLong();
        this.deliveryTime = in.readLong();
        this.originLat = in.readDouble();
        this.originLng = in.readDouble();
        this.destLat = in.readDouble();
        this.destLng = in.readDouble();
        this.distance = in.readDouble();
        this.cost = in.readDouble();
        this.status = in.readInt();
        this.reference = in.readString();
        this.updatedAt = in.readLong();
    }

    /**
     * Android uses CREATOR to rebuild a Shipment from a parcel and to size typed arrays of them.
     */
    public static final Creator<Shipment> CREATOR = new Creator<Shipment>() {
        @Override
        public Shipment createFromParcel(Parcel source) {
            return new Shipment(source);
        }

        @Override
        public Shipment[] newArray(int size) {
            return new Shipment[size];
        }
    };
}
