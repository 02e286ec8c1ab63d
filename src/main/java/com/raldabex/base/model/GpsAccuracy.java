/*
 * Grades a fix by its reported accuracy radius in metres: Green up to 20, Yellow above 20 up to
 * 50, Red above 50, and None when no accuracy is reported.
 */
package com.raldabex.base.model;

import android.location.Location;

public enum GpsAccuracy {
	Green,
	Yellow,
	Red,
	None;
	
	public static GpsAccuracy getAccuracy(Location location) {
		GpsAccuracy accuracy = null;
		 if (location.hasAccuracy()) {
			float radius = location.getAccuracy();
			
			if (radius > 50) {
				accuracy = Red;
			} else if (radius > 20) {
				accuracy = Yellow;
			} else {
				accuracy = Green;
			}
		} else {
			accuracy = None;
		}
		 return accuracy;
	}
}
