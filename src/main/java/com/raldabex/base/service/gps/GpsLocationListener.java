/*
 * Callback interface through which GpsReceiver hands accepted location fixes to its listeners.
 */
package com.raldabex.base.service.gps;

import android.location.Location;

public interface GpsLocationListener {
	
	public void onGpsLocationChanged(Location location);

}
