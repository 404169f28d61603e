/*
 * Venue record with a code, name, rating, city, coordinates, capacity, zip code and address, each
 * with a plain getter and setter. A second set of getters returns the same fields under other
 * names, so setting one field changes both views.
 */
package com.quadatro.viva.objects;

public class Place {
    public long placeCode;
    public String name;
    public int rating;
    public String city;
    public double latitude;
    public double longitude;
    public int capacity;
    public String zipCode;
    public String address;

    public long getPlaceCode() { return placeCode; }
    public String getName() { return name; }
    public int getRating() { return rating; }
    public String getCity() { return city; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public int getCapacity() { return capacity; }
    public String getZipCode() { return zipCode; }
    public String getAddress() { return address; }

    public void setPlaceCode(long placeCode) { this.placeCode = placeCode; }
    public void setName(String name) { this.name = name; }
    public void setRating(int rating) { this.rating = rating; }
    public void setCity(String city) { this.city = city; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public void setCapacity(int capacity) { this.capacity = capacity; }
    public void setZipCode(String zipCode) { this.zipCode = zipCode; }
    public void setAddress(String address) { this.address = address; }


    // The same record as a neighbour of the neighbours list (OrderList reads it in this order):
    // the id, display name, picture date, distance, mutual friends, friend flag ("T"), position
    // and PIN.
    public long getId() { return placeCode; }
    public String getDisplayName() { return name; }
    /**
     * getLastModified returns the address text rather than a separate timestamp, and getPinCode
     * below returns the zip code.
     */
    public String getLastModified() { return address; }
    /**
     * Example: after setRating(5) and setCapacity(12), getDistance returns 5 and
     * getMutualFriendsCount returns 12.
     */
    public int getDistance() { return rating; }
    public int getMutualFriendsCount() { return capacity; }
    public String getFriendFlag() { return city; }
    public double getX() { return latitude; }
    public double getY() { return longitude; }
    public String getPinCode() { return zipCode; }
}
