/*
 * Tracks the device location and the visible satellite count, and pushes changes to registered
 * listeners. getInstance returns one shared receiver; start registers it with the LocationManager
 * for network and GPS updates and seeds currentLocation with a recent last-known fix, and stop
 * unregisters it. GPS status callbacks update the satellite count and notify satellite listeners,
 * while location callbacks update currentLocation and notify location listeners. A subclass can
 * swap the location source by overriding start, stop and getLatestSatelliteNumber.
 */
package com.raldabex.base.service.gps;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.raldabex.base.log.Loger;
import com.raldabex.base.model.hole.XYPoint;

import java.util.ArrayList;
import java.util.List;

public class GpsReceiver implements GpsStatus.Listener, LocationListener {
	private static final String TAG = GpsReceiver.class.getSimpleName();
	
	/**
	 * Holds the single shared receiver, which may be a SkyhookReceiver; getInstance chooses the
	 * class once.
	 */
	private static GpsReceiver instance = null;
	private LocationManager locationManager;
	private Location currentLocation;
	private int latestSatelliteNumber;
    /**
     * Holds -1 when there is no current count; otherwise it is the wall-clock time of the last
     * satellite status event.
     */
    private long lastesSatelliteNumberTime = -1;
	private List<GpsSatelliteListener> satelliteListenerCollection = new ArrayList<GpsSatelliteListener>();
	private List<GpsLocationListener> gpsLocationListenerCollection = new ArrayList<GpsLocationListener>();
	
	/**
	 * An externally supplied point that getLocationPoint returns when there is no live fix.
	 */
	private XYPoint fetchedLocation;
	
	public synchronized static GpsReceiver getInstance() {
		if(instance == null) {
			// Any exception while building the Skyhook receiver falls back to the plain GPS
			// receiver.
			try {
				if(Build.VERSION.SDK_INT < 7) { // 5 = 2.0; 7 = 2.1
					Log.w(TAG, "Using Gps instead of Skyhook");					
					instance = new GpsReceiver();
				} else {
					Log.i(TAG, "Using Skyhook receiver");
					instance = new SkyhookReceiver();
				}
			} catch (Exception e) {
				Log.e(TAG, "Can't use Skyhook", e);
				instance = new GpsReceiver();
			}
		}
		return instance;
	}
	
	public void start(Context context) {
		// A non-null locationManager marks the receiver as started, so repeated start calls do
		// nothing until stop clears it.
		if(locationManager == null) {
			Log.d(TAG, "starting gps receiver.");
			locationManager = (LocationManager) context.getSystemService(
					Context.LOCATION_SERVICE);
	
			locationManager.addGpsStatusListener(this);
			// An IllegalArgumentException from the network request is logged, and start still goes
			// on to request GPS updates; both requests ask for updates every 1000 ms with no
			// minimum distance.
			try {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, 1000, 0, this);
			} catch (IllegalArgumentException illegalArgumentException) {
				Log.e(TAG, "GpsReceiver.start IllegalArgumentException"
						+ illegalArgumentException.getMessage());
			}
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 0, this);

			Location last = locationManager.getLastKnownLocation(android.location.LocationManager.GPS_PROVIDER);
			if(last != null) {
				long time = last.getTime();
				long elapsedTime = System.currentTimeMillis() - time;
				// only use a last known fix younger than three days
				if(elapsedTime < 259200000L) {
					currentLocation = last;
				}
			}
		}
	}

	public void stop(Context context) {
		Log.d(TAG, "stopping gps receiver.");
		if(locationManager != null) {
			locationManager.removeGpsStatusListener(this);
			locationManager.removeUpdates(this);
			locationManager = null;
		}
	}
	
	@Override
	public void onGpsStatusChanged(int event) {
		// GpsStatus offers only an Iterable of satellites, so the count is taken by walking it.
		if(event == GpsStatus.GPS_EVENT_SATELLITE_STATUS){
			GpsStatus gpsStatus = locationManager.getGpsStatus(null);
			Iterable<GpsSatellite> s = gpsStatus.getSatellites();
			int number = 0;
			for (@SuppressWarnings("unused") GpsSatellite gpsSatellite : s) {
				number++;
			}
			
			latestSatelliteNumber = number;
			fireSatelliteListeners(number);
			// The timestamp is set after firing, so getLatestSatelliteNumber measures staleness
			// from this event.
			lastesSatelliteNumberTime = System.currentTimeMillis();
			
		} else if (event == GpsStatus.GPS_EVENT_STARTED) {	//  when it connects to the gps
			Log.d(TAG, "gps event started.");
		} else if (event == GpsStatus.GPS_EVENT_FIRST_FIX) {
			Log.d(TAG, "GPS_EVENT_FIRST_FIX");
		} else if (event == GpsStatus.GPS_EVENT_STOPPED) {
			Log.d(TAG, "gps status event stopped");
		}
	}	
	
	public int getLatestSatelliteNumber() {
		// Example: if the last status event came 6000 ms ago, the count drops to 0, the timestamp
		// returns to -1 and satellite listeners hear 0 once.
		if(lastesSatelliteNumberTime > 0) {
			long time = System.currentTimeMillis() - lastesSatelliteNumberTime;
			if(time > 5000) {
				latestSatelliteNumber = 0;
				lastesSatelliteNumberTime = -1;
				fireSatelliteListeners(0);
			}
		}
		return latestSatelliteNumber;
	}

	@Override
	public void onLocationChanged(Location location) {
		Loger.d("gps location changed: " + location.toString());
		
		// While satellites are being counted, network fixes are dropped in favour of GPS. The call
		// only re-checks staleness, so once the count has aged out to 0, a later network fix is
		// accepted.
		if(latestSatelliteNumber > 0 && location.getProvider().equalsIgnoreCase("network")) {
			getLatestSatelliteNumber(); //force fire
		} else {
			currentLocation = location;
			// currentLocation takes every accepted fix, but listeners only hear about fixes that
			// report an accuracy.
			if(location.hasAccuracy()) {
				fireGpsLocationListener(location);
			}
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {		
	}
	
	public void addSatelliteListener(GpsSatelliteListener listener) {
		// Duplicate registrations are ignored, so each listener is notified once per event.
		if(!satelliteListenerCollection.contains(listener)) {
			satelliteListenerCollection.add(listener);
		}
	}
	
	public void removeSatelliteListener(GpsSatelliteListener listener) {
		satelliteListenerCollection.remove(listener);
	}
	
	public void addLocationListener(GpsLocationListener listener) {
		if(!gpsLocationListenerCollection.contains(listener)) {
			gpsLocationListenerCollection.add(listener);
		}
	}
	
	public void removeLocationListener(GpsLocationListener listener) {
		gpsLocationListenerCollection.remove(listener);
	}
	
	public void fireSatelliteListeners(int number) {
		for (GpsSatelliteListener listener : satelliteListenerCollection) {
			listener.satellitesChanged(number);
		}
	}
	
	public void fireGpsLocationListener(Location location) {
		for (GpsLocationListener listener : gpsLocationListenerCollection) {
			listener.onGpsLocationChanged(location);
		}
	}
	
	public Location getCurrentLocation() {
		return currentLocation;
	}
	
	public boolean isGpsEnabled() {
		return (currentLocation != null);
	}
	
	/**
	 * Prefers the live fix and falls back to the fetched point; it returns null when neither is
	 * set.
	 */
	public XYPoint getLocationPoint() {
		return currentLocation != null ? new XYPoint(
				currentLocation.getLatitude(), currentLocation.getLongitude()): fetchedLocation;
	}

	public XYPoint getFetchedLocation() {
		return fetchedLocation;
	}

	public void setFetchedLocation(XYPoint fetchedLocation) {
		this.fetchedLocation = fetchedLocation;
	}

	protected void setCurrentLocation(Location currentLocation) {
		this.currentLocation = currentLocation;
	}

	/**
	 * Returns the live list, which lets a subclass clear the listeners in stop.
	 */
	public List<GpsSatelliteListener> getSatelliteListenerCollection() {
		return satelliteListenerCollection;
	}

	public List<GpsLocationListener> getGpsLocationListenerCollection() {
		return gpsLocationListenerCollection;
	}
}
