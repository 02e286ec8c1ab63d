/*
 * Stand-in for the Skyhook location SDK's WPSLocation: one fix with its horizontal positioning
 * error (HPE) in metres.
 */
package com.skyhookwireless.wps;

public class WPSLocation {
	private final double latitude;
	private final double longitude;
	private final int hpe;

	public WPSLocation(final double latitude, final double longitude, final int hpe) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.hpe = hpe;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getHPE() {
		return hpe;
	}
}
