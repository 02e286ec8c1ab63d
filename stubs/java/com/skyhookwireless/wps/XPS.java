/*
 * Stand-in for the Skyhook location SDK's XPS class, the device's hybrid positioning engine. It
 * hands on to Android's own LocationManager: each period it reports the newest fix of the GPS and
 * network providers, so a run or test sets the position the way Robolectric does
 * (ShadowLocationManager). There is no Skyhook server, so registration reports it unavailable.
 * Callbacks run on the main thread, posted through a Handler.
 */
package com.skyhookwireless.wps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;

public class XPS {
	private final LocationManager locationManager;
	private final Handler handler;
	private WPSPeriodicLocationCallback callback;
	private long period;

	/**
	 * Reports one fix or error, then posts itself again unless the callback answers WPS_STOP.
	 */
	private final Runnable tick = new Runnable() {
		public void run() {
			final Location fix = getNewestFix();
			final WPSContinuation next;
			if (fix == null) {
				next = callback.handleError(WPSReturnCode.WPS_ERROR_LOCATION_CANNOT_BE_DETERMINED);
			} else {
				next = callback.handleWPSPeriodicLocation(new WPSLocation(fix.getLatitude(), fix.getLongitude(), Math.round(fix.getAccuracy())));
			}
			// An abort() from inside the callback has already finished the operation.
			if (callback != null && next == WPSContinuation.WPS_STOP) {
				finish();
			} else if (callback != null) {
				handler.postDelayed(this, period);
			}
		}
	};

	public XPS(final Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		handler = new Handler(context.getMainLooper());
	}

	public void registerUser(final WPSAuthentication authentication, final WPSAuthentication newAuthentication, final RegistrationCallback callback) {
		handler.post(new Runnable() {
			public void run() {
				callback.handleError(WPSReturnCode.WPS_ERROR_SERVER_UNAVAILABLE);
				callback.done();
			}
		});
	}

	/**
	 * Starts periodic fixes, one every period seconds, the first at once. The desired accuracy
	 * does not change what the providers give.
	 */
	public void getXPSLocation(final WPSAuthentication authentication, final int period, final int desiredXpsAccuracy, final WPSPeriodicLocationCallback callback) {
		abort();
		this.callback = callback;
		this.period = period * 1000L;
		handler.post(tick);
	}

	/**
	 * Stops the periodic fixes; the callback gets done().
	 */
	public void abort() {
		if (callback != null) {
			handler.removeCallbacks(tick);
			finish();
		}
	}

	private void finish() {
		final WPSPeriodicLocationCallback done = callback;
		callback = null;
		done.done();
	}

	private Location getNewestFix() {
		Location newest = null;
		for (final String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			final Location fix = locationManager.getLastKnownLocation(provider);
			if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
				newest = fix;
			}
		}
		return newest;
	}
}
