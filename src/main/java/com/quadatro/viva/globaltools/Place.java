/*
 * Location subclass adding descriptive text, a category, tags and its own latitude and altitude
 * fields; its string fields start empty rather than null.
 */
package com.quadatro.viva.globaltools;

import android.location.Location;

import java.util.ArrayList;

public class Place extends Location {

	public String title, description, name, address, category;
	/**
	 * These are separate from the coordinates inherited from Location; getPlaceAltitude and
	 * setPlaceAltitude use this altitude, not Location's.
	 */
	public double latitude, altitude;
	public ArrayList entries;
	public ArrayList tags;

	public Place(String provider) {
		super(provider);
		this.title = "";
		this.description = "";
		this.name = "";
		this.category = "";
		this.latitude = 0.0D;
		this.altitude = 0.0D;
		this.address = "";
		entries = new ArrayList();
		tags = new ArrayList();
	}

	public void addTag(String tag) {
		// Duplicates are kept; tags is created in the constructor, so it is non-null unless
		// reassigned.
		tags.add(tag);
	}

	public double getPlaceAltitude() {
		return this.altitude;
	}

	public String getAddress() {
		return this.address;
	}

	public void setPlaceAltitude(double altitude) {
		this.altitude = altitude;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setCategory(String category) {
		this.category = category;
	}

}
