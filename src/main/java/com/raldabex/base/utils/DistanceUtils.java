/*
 * Converts distances stored in meters into the user's chosen unit, and converts between meters,
 * yards and miles.
 */
package com.raldabex.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldabex.base.R;

import java.text.MessageFormat;

/**
 * Distance utils based on native unit meters
 */
public class DistanceUtils {
	private static final double YARDS_IN_MILE = 1760;
	private static final double METERS_TO_YARDS = 1.0936133;

	private DistanceUtils() { };

	// measure: 1 - meters, 2 - yards
	public static int measured(int distance, int measure) {
		// Any measure other than 2 returns the meters unchanged. For example, 100 m in yards is
		// 109.36, which rounds to 109.
		return measure == 2 ? (int) Math.round(metersToYards(distance)) : distance;
	}

	public static String measureUnitStr(int measure, Context context) {
		// Any value other than 1 yields the yards label.
		return measure == 1 ? context.getString(R.string.meter) : context.getString(R.string.yards);
	}

	public static String displayDistance(int distance, Context context) {
		SharedPreferences prefs = context.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		// The measure comes from the app's private preferences and defaults to 1, meaning meters.
		int measure = prefs.getInt(context.getString(R.string.distances), 1);
		return MessageFormat.format("{0} {1}", measured(distance, measure), measureUnitStr(measure, context));
	}

	public static double metersToYards(double meters) {
		return meters * METERS_TO_YARDS;
	}

	public static double yardsToMeters(double yards) {
		return yards / METERS_TO_YARDS;
	}

	public static double yardsToMiles(double yards) {
		return yards / YARDS_IN_MILE;
	}

	public static double milesToYards(double miles) {
		return miles * YARDS_IN_MILE;
	}

	public static double metersToMiles(double meters) {
		// Converts through yards, so 1609.344 m gives about 1760 yd, which is 1 mile.
		return yardsToMiles(metersToYards(meters));
	}
}
