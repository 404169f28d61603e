package com.quadatro.viva.globaltools;

import android.location.Location;

import java.util.ArrayList;

/**
 * A Location with the details of a place found near it: name, title, address, distance,
 * description, category and tags.
 */
public class TaggedLocation extends Location {

    public String name;
    public String title;
    public String description;
    public String address;
    public String distance;
    public String category;
    public final ArrayList<String> tags = new ArrayList<>();

    public TaggedLocation(String provider) {
        super(provider);
    }

    public void setLatitude(String latitude) {
        setLatitude(Double.parseDouble(latitude));
    }

    public void setLongitude(String longitude) {
        setLongitude(Double.parseDouble(longitude));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    public void addTag(String tag) {
        tags.add(tag);
    }
}
