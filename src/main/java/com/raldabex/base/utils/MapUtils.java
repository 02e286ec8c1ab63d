/*
 * Distance helpers: straight-line distance between screen points, and ground distance between GPS
 * positions via Location.distanceBetween, truncated to whole meters.
 */
package com.raldabex.base.utils;

import android.graphics.PointF;
import android.location.Location;

import com.raldabex.base.model.hole.XYPoint;

public final class MapUtils {

	private MapUtils() {
		// block
	}

	public static double distanceBetweenPoints(PointF src, PointF dest) {
		final double deltaX = Math.pow(src.x - dest.x, 2);
		final double deltaY = Math.pow(src.y - dest.y, 2);
		return Math.sqrt(deltaX + deltaY);
	}

	public static double distanceBetweenPoints(float startX, float startY, float endX, float endY) {
		final double deltaX = Math.pow(startX - endX, 2);
		final double deltaY = Math.pow(startY - endY, 2);
		return Math.sqrt(deltaX + deltaY);
	}

	// calculate real distance between two GPS locations
	// startLat, startLon, endLat, endLon in degrees
	// result in whole meters
	public static float calculateGeoDistance(float startLat, float startLon, float endLat,
			float endLon) {
		float[] res = new float[1];
		Location.distanceBetween(startLat, startLon, endLat, endLon, res);
		// The cast truncates, so 123.9 m returns 123.0.
		return (int) res[0];
	}

	public static float calculateGeoDistance(XYPoint p1, XYPoint p2) {
		float[] res = new float[1];
		// The point is read as x = latitude, y = longitude.
		Location.distanceBetween(p1.x, p1.y, p2.x, p2.y, res);
		return (int) res[0];
	}

}
