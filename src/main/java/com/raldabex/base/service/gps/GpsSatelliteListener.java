/*
 * Callback through which GpsReceiver reports changes in the satellite count to listeners.
 */
package com.raldabex.base.service.gps;

public interface GpsSatelliteListener {
	
	public void satellitesChanged(int satNumber);

}
