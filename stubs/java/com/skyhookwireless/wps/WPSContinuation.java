/*
 * Stand-in for the Skyhook location SDK's WPSContinuation: a callback's answer whether the
 * operation goes on or stops.
 */
package com.skyhookwireless.wps;

public enum WPSContinuation {
	WPS_STOP, WPS_CONTINUE
}
