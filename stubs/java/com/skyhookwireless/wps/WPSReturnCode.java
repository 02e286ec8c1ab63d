/*
 * Stand-in for the Skyhook location SDK's WPSReturnCode: the error codes the device stand-in XPS
 * reports to a callback's handleError.
 */
package com.skyhookwireless.wps;

public enum WPSReturnCode {
	WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED, WPS_ERROR_SERVER_UNAVAILABLE
}
