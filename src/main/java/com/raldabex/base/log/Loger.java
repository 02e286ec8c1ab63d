/*
 * Static helpers that build plain-text report sections on the build, device, selected course and
 * GPS. They also check lite packaging, multi-touch, display orientation support and internet
 * reachability. The storage-path, course and GPS sections catch any Throwable and write its
 * message inline, so the report is still produced when app state is missing.
 */
package com.raldabex.base.log;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.model.CourseStatuses;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.MapStatuses;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.service.gps.GpsReceiver;
import com.raldabex.base.utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;

public abstract class Loger {
	
	private static final String TAG = "demon";

	/**
	 * Matches only ".lite." with both dots, so a.lite.b counts but a.lite does not.
	 */
	public static final boolean isLite(Context context) {
		return context.getPackageName().contains(".lite.");
	}
	
	public static final String version(Context context) {
		StringBuilder sb = new StringBuilder("   build: ");
		// Kept when the package lookup throws NameNotFoundException.
		String versionName = "1.33";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException ex) {}
		sb.append(versionName);
		sb.append(isLite(context) ? ".free" : ".full");
		sb.append(" for ");
		// This cast requires the application context to be a RaldabexApplication, and version()
		// does not catch a failure.
		sb.append(((RaldabexApplication) context.getApplicationContext()).getStore());
		return sb.toString();
	}

	/**
	 * Uppercases only the manufacturer's first letter, so "abc" and device "xy" give "Abc xy". An
	 * empty manufacturer gives only the device.
	 */
	public static String deviceName() {
		StringBuilder sb = new StringBuilder();
		String manufacturer = android.os.Build.MANUFACTURER;
		if (!StringUtils.isEmpty(manufacturer)) {
			sb.append(manufacturer.substring(0, 1).toUpperCase());
			if (manufacturer.length() > 1) sb.append(manufacturer.substring(1));
			sb.append(" ");
		}
		sb.append(android.os.Build.DEVICE);
		return sb.toString();
	}
	
	public static final String info(Context context) {
		// Padded labels line the colons up in the report.
		StringBuilder sb = new StringBuilder("  locale: ");
		sb.append(context.getResources().getConfiguration().locale.getDisplayName());
		sb.append("\n  screen: ");
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		sb.append(dm.widthPixels);
		sb.append(" x ");
		sb.append(dm.heightPixels);
		sb.append(", density = ");
		sb.append(dm.density);
		sb.append("\n  device: ");
		sb.append(deviceName());
		sb.append(" (");
		sb.append(android.os.Build.MODEL);
		sb.append(", ");
		sb.append(android.os.Build.PRODUCT);
		sb.append(")\n");
		sb.append("firmware: ");
		sb.append(android.os.Build.VERSION.RELEASE);
		sb.append("\n");
		sb.append("     sdk: ");
		sb.append(android.os.Build.VERSION.SDK);
		sb.append("\n");
		sb.append(" m-touch: ");
		sb.append(isMultiTouchSuppurt(context) ? "yes" : "no");
		sb.append("\n");
		sb.append("    path: ");
		try {
			sb.append(((RaldabexApplication) context.getApplicationContext()).getDataStoragePath());
		} catch (Throwable t) {
			sb.append("error: "); sb.append(t.getMessage());
		}
		return sb.toString();
	}
	
	/**
	 * Adds nothing after the label when no course is selected. The status message, course status
	 * and map status are each added only when present.
	 */
	public static final String infoSelectedCourse(Context context) {
		StringBuilder sb = new StringBuilder("\n  course: ");
		try {
			GolfCourse gc = ((RaldabexApplication) context.getApplicationContext()).getRaldabexData().getSelectedGolfCourse();
			if (gc != null) {
				sb.append("name = "); sb.append(gc.getName());
				sb.append(", id = "); sb.append(gc.getId());
				sb.append(", countryId = "); sb.append(gc.getCountryId());
				sb.append(", parentId = "); sb.append(gc.getParentId());
				String sm = gc.getStatusMessage();
				if (sm != null && sm.length() > 0) {
					sb.append(", statusMessage = "); sb.append(gc.getStatusMessage());
				}
				CourseStatuses cs = gc.getCourseStatus();
				if (cs != null) {
					sb.append("\n          CourseStatuses.code = "); sb.append(cs.getCode());
				}
				MapStatuses ms = gc.getMapStatus();
				if (ms != null) {
					sb.append("\n          MapStatuses.statusCode = "); sb.append(ms.getStatusCode());
				}
			}
		} catch (Throwable t) {
			sb.append("error: "); sb.append(t.getMessage());
		}
		return sb.toString();
	}

	public static final String infoGPS(Context context) {
		StringBuilder sb = new StringBuilder("\n     gps: ");
		try {
			GpsReceiver receiver = GpsReceiver.getInstance();
			sb.append("satellites = "); sb.append(receiver.getLatestSatelliteNumber());
			XYPoint fetched = receiver.getFetchedLocation();
			if (fetched != null) {
				// Writes x as latitude and y as longitude.
				sb.append(", fetch location (lat = "); sb.append(fetched.x); sb.append(", long = "); sb.append(fetched.y); sb.append(")");
			}
			Location current = receiver.getCurrentLocation();
			if (current != null) {
				sb.append(", current location (lat = "); sb.append(current.getLatitude()); sb.append(", long = "); sb.append(current.getLongitude()); 
				sb.append(", accuracy = "); sb.append(current.getAccuracy()); sb.append(")");
			}
		} catch (Throwable t) {
			sb.append("error: "); sb.append(t.getMessage());
		}
		return sb.toString();
	}
	
	/**
	 * Below SDK 5 it returns false without asking the package manager.
	 */
	public static final boolean isMultiTouchSuppurt(Context context) {
		return (Build.VERSION.SDK_INT > 4) && new MultiTouchChecker().isDetect(context);
	}
	
	public static final boolean isDisplayOrientationSuppurt() {
		return Build.VERSION.SDK_INT > 7;
	}
	
	/**
	 * Needs a connected network and a 200 response from a fixed public URL within a 5-second
	 * connect timeout. No network, another code or any exception logs a warning and returns false.
	 */
	public static final boolean isOnline(Context context) {
    	try {
			ConnectivityManager cm =(ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);   
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
			    URL url = new URL("http://www.google.com/");
			    HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
			    urlc.setRequestProperty("Connection", "close");
			    urlc.setConnectTimeout(5000); 
			    urlc.connect();
			    if (urlc.getResponseCode() == HttpURLConnection.HTTP_OK) return true;
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}
		Log.w(TAG, "Internet connection failed");
		return false;
    }
	
	public static final String imei(Context context) {
		String imei = ((
			TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId(
		);
		// Falls back to placeholder text when no device ID is given.
		return imei == null ? "device ID is not available" : imei;
	}
	
	public static final void i(String msg) {
	}
	
	public static final void d(String msg) {
	}
	
	public static final void w(String msg) {
	}
	
	public static final void e(String msg) {
	}
	
}
