/*
 * Stand-in for the Skyhook location SDK's WPSPeriodicLocationCallback: receives each periodic fix
 * or error until it answers WPS_STOP or the operation is aborted, then done().
 */
package com.skyhookwireless.wps;

public interface WPSPeriodicLocationCallback {
	WPSContinuation handleWPSPeriodicLocation(WPSLocation location);

	WPSContinuation handleError(WPSReturnCode error);

	void done();
}
