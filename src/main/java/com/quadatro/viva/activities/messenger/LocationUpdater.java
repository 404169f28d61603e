/*
 * Runs on the UI thread after LocationLoader and turns its result into the location attachment. It
 * acts only when the location row still exists and no newer request has started. It then rebuilds
 * the body as "lat,lon," plus a third field if there is one, makes the pending Message2 and saves
 * its thumbnail. Finally it shows the map and stores the message in attachedMedia.
 */
package com.quadatro.viva.activities.messenger;

import android.view.View;

import com.quadatro.viva.R;
import com.quadatro.viva.objects.Message2;

import java.util.Date;

public class LocationUpdater implements Runnable {
	public final LocationLoader loader;

	public LocationUpdater(LocationLoader loader) {
		this.loader = loader;
	}

	@Override
	public void run() {
		View locationView = loader.activity.findMediaView(R.id.location_item);

		// Results of older location requests are dropped.
		if (locationView != null && loader.activity.locationRequestCount == loader.requestNumber) {
			// Numbers are parsed again and printed back with String.valueOf, so "40.40" becomes
			// "40.4".
			double latitude = Double.parseDouble(loader.coordinates.split(",")[0]);
			double longitude = Double.parseDouble(loader.coordinates.split(",")[1]);
			StringBuilder location = new StringBuilder();

			location.append(String.valueOf(latitude)).append(",").append(String.valueOf(longitude)).append(",");

			// Only a third field is appended. "1.5,2.25,Home" gives "1.5,2.25,Home", while
			// "1.5,2.25," splits into two fields, since trailing empty strings are dropped, and
			// stays "1.5,2.25,".
			String mediaName = loader.coordinates.split(",").length == 3 ? location.append(loader.coordinates.split(",")[2]).toString() : location.toString();

			loader.activity.pendingMessage = new Message2(loader.activity.userId, 0, loader.itemType, mediaName,
					new Date(), 0, 0L, null, 0, 0L,
					"");

			loader.activity.pendingMessage.saveThumbnail(loader.activity.locationMap, loader.activity.context);
			loader.activity.pendingMessage.setMessageId(new Date().getTime());
			loader.activity.mediaImageView.setImageBitmap(loader.activity.locationMap);
			loader.activity.mediaContentFrame.setTag(loader.activity.pendingMessage);

			// Replaces any earlier location attachment.
			loader.activity.attachedMedia.put(R.id.location_item, loader.activity.pendingMessage);
		}
	}
}
