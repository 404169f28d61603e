/*
 * Holds a map, its fragment and a zoom level, and forwards camera animation and padding calls to
 * the map only once one has been supplied.
 */
package com.quadatro.viva.globaltools;

import android.content.Context;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

public class MapCameraController {

	public SupportMapFragment mapFragment;
	public GoogleMap map;
	public Context context;

	public float zoomLevel;

	public MapCameraController(Context context) {

		this(context, null, null);
	}

	public MapCameraController(Context context, SupportMapFragment mapFragment, GoogleMap map) {
		this.context = context;
		this.mapFragment = mapFragment;
		this.map = map;
		// Default zoom is 17; nothing in this class reads zoomLevel, so it is only stored.
		this.zoomLevel = 17;

	}

	public void animateCamera(CameraUpdate cameraUpdate) {
		// The call does nothing while no map is set, such as before setMap, or when the update is
		// null.
		if ((map != null) && (cameraUpdate != null)) {
			map.animateCamera(cameraUpdate);
		}
	}

	public void setZoomLevel(float zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public void setMap(GoogleMap map) {
		this.map = map;
	}

	public void setMapFragment(SupportMapFragment mapFragment) {
		this.mapFragment = mapFragment;
	}

	public void setPadding(int left, int top, int right, int bottom) {
		if (map == null) return;
		map.setPadding(left, top, right, bottom);
	}

}
