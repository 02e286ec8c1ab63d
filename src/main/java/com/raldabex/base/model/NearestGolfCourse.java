/*
 * Pairs a golf course with a distance in meters and turns that distance into a display string in
 * kilometers or miles, with the unit label taken from string resources.
 */
package com.raldabex.base.model;

import android.content.Context;

import com.raldabex.base.R;
import com.raldabex.base.utils.DistanceUtils;

public class NearestGolfCourse {

	private GolfCourse golfCourse;

	private float distance;

	public GolfCourse getGolfCourse() {
		return golfCourse;
	}

	public void setGolfCourse(GolfCourse golfCourse) {
		this.golfCourse = golfCourse;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	// measure: 1 - kilometers, 2 - miles
	public String getFormattedDistance(int measure, Context ctx) {
		// A measure other than 1 or 2 returns this empty string. The one-decimal cutoff is 100000
		// meters for both units, so in kilometers 12345 gives 12.3 and 150000 gives 150.
		// String.format uses the default locale, so the decimal separator can be a comma.
		String retVal = "";
		if (measure == 1) {
			String measureUnits = ctx.getString(R.string.kilometer);
			if (distance < 100000) {
				double dist = distance / 1000;
				retVal = String.format("%.1f %s", dist, measureUnits);
			} else {
				double dist = distance / 1000;
				retVal = String.format("%.0f %s", dist, measureUnits);
			}
		} else if (measure == 2) {
			String measureUnits = ctx.getString(R.string.miles);
			if (distance < 100000) {
				double dist = DistanceUtils.metersToMiles(distance);
				retVal = String.format("%.1f %s", dist, measureUnits);
			} else {
				double dist = DistanceUtils.metersToMiles(distance);
				retVal = String.format("%.0f %s", dist, measureUnits);
			}
		}
		return retVal;
	}
}
