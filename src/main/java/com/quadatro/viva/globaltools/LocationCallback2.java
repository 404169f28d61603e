package com.quadatro.viva.globaltools;

import android.location.Location;

/**
 * 
 * Interfaz para recibir una ubicación.
 *
 */

public interface LocationCallback2 {

	/**
	 * The interface has a single method, so a lambda can implement it.
	 */
	public void onLocationReceived(Location location);

}
