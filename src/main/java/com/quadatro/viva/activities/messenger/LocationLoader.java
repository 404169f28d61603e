/*
 * Started on its own thread by addMedia for a location attachment. It parses the first two comma
 * fields of coordinates as latitude and longitude and loads a static map image for that point. It
 * then posts a LocationUpdater to the UI thread. The bitmap is stored in the activity's
 * locationMap, which the updater and both send paths read.
 */
package com.quadatro.viva.activities.messenger;

import android.graphics.BitmapFactory;
import android.location.Location;

import com.quadatro.viva.R;
import com.quadatro.viva.globaltools.AppUtils;
import com.quadatro.viva.globaltools.ImageUtils;
import com.quadatro.viva.globaltools.MapUtils;
import com.quadatro.viva.globaltools.TaggedLocation;

import java.util.ArrayList;

public class LocationLoader implements Runnable {
	public final BroadcastActivity activity;
	public final String coordinates;
	/**
	 * requestNumber is the activity's locationRequestCount when this was created; itemType is the
	 * message type passed to addMedia.
	 */
	public final int requestNumber, itemType;

	public LocationLoader(BroadcastActivity activity, String coordinates, int requestNumber, int itemType) {
		this.activity = activity;
		this.coordinates = coordinates;
		this.requestNumber = requestNumber;
		this.itemType = itemType;
	}

	@Override
	public void run() {
		double latitude = Double.parseDouble(coordinates.split(",")[0]);
		double longitude = Double.parseDouble(coordinates.split(",")[1]);
		Location location = new TaggedLocation("Share location");

		location.setLatitude(latitude);
		location.setLongitude(longitude);

		ArrayList<Location> locations = new ArrayList<Location>();

		locations.add(location);

		int size = ImageUtils.getThumbnailSize(activity.context);

		// Zoom 15, a square size from getThumbnailSize and the one-element locations list; the
		// result is written even if a newer request has started since.
		activity.locationMap = MapUtils.loadStaticMap(latitude, longitude, 15, size, size, locations, AppUtils.getSimpleApiKey(activity.context));

		// Falls back to the app icon when no map image could be loaded.
		if (activity.locationMap == null) {
			activity.locationMap = BitmapFactory.decodeResource(activity.context.getResources(), R.drawable.icon);
		}

		activity.runOnUiThread(new LocationUpdater(this));
	}
}
