package com.raldabex.base.utils;

import android.graphics.Point;
import android.graphics.PointF;

import com.raldabex.base.model.hole.XYPoint;

public final class GeoUtils {
	/**
	 * GEO_OFFSET is 2^28 and GEO_RADIUS is GEO_OFFSET / π. A 180 degree input therefore lands
	 * exactly GEO_OFFSET past the origin, which is why xToLongitude divides by GEO_OFFSET.
	 */
	public static final double GEO_RADIUS = 8.544565944705395E07;

	public static final double GEO_OFFSET = 2.68435456E08;

	private GeoUtils() {
	}

	/**
	 * Signed distance; the sign tells which side of the line the point is on. For line (0,0)-(1,0)
	 * and point (0,2): A=0, B=1, C=0, d=2. Equal endpoints give 0/0, which is NaN.
	 */
	public static double distanceFromLine(double x, double y, double x1, double y1, double x2,
			double y2) {
		final double A = y1 - y2;
		final double B = x2 - x1;
		final double C = x1 * y2 - x2 * y1;
		final double d = (A * x + B * y + C) / Math.sqrt(A * A + B * B);
		return d;
	}

	/**
	 * Linear: 0 gives 2^28, 180 gives 2^29.
	 */
	public static double longitudeToX(double longitude) {
		return GEO_OFFSET + GEO_RADIUS * longitude * Math.PI / 180D;
	}

	/**
	 * Logarithmic, and it decreases as the input grows. 0 gives GEO_OFFSET; ±90 makes the log
	 * infinite.
	 */
	public static double latitudeToY(double latitude) {
		return (GEO_OFFSET - GEO_RADIUS
				* Math.log((1 + Math.sin(latitude * Math.PI / 180))
						/ (1 - Math.sin(Math.PI * latitude / 180))) / (2));
	}

	/**
	 * Inverse of longitudeToX.
	 */
	public static double xToLongitude(double x) {
		return ((x - GEO_OFFSET) * 180) / GEO_OFFSET;
	}

	/**
	 * Inverse of latitudeToY.
	 */
	public static double yToLatitude(double y) {
		return (((Math.PI / 2) - 2 * Math.atan(Math.exp((y - GEO_OFFSET) / GEO_RADIUS))) * 180)
				/ Math.PI;
	}

	/*
	 * Converts XY position on the picture (relative to center, considering
	 * google map zoom) to GPS location. mapLong, mapLat - longitude and
	 * latitude of picture center
	 */
	public static XYPoint XYToLL(double X, double Y, double mapLong, double mapLat, int gzoom) {
		// Each zoom step below 21 doubles the units per picture unit, so gzoom 19 gives a factor
		// of 4. The result is (markLat, markLong).
		double markLong = xToLongitude(longitudeToX(mapLong) + Math.pow(2, 21 - gzoom) * X);
		double markLat = yToLatitude(latitudeToY(mapLat) + Math.pow(2, 21 - gzoom) * Y);
		return new XYPoint(markLat, markLong);
	}

	/*
	 * Converts GPS location to XY position on the picture returns "x,y" relatic
	 * to center mapLong, mapLat - longitude and latitude of picture center
	 */
	public static XYPoint LLToXY(double markLong, double markLat, double mapLong, double mapLat,
			int gzoom) {
		// Inverse of XYToLL, with the same pairing and factor.
		double resX = (longitudeToX(markLong) - longitudeToX(mapLong)) / Math.pow(2, 21 - gzoom);
		double resY = (latitudeToY(markLat) - latitudeToY(mapLat)) / Math.pow(2, 21 - gzoom);
		return new XYPoint(resX, resY);
	}

	/**
	 * Odd sizes round the centre down, e.g. width 101 gives 50. Scaled components are truncated to
	 * int before rotating.
	 */
	public static XYPoint getPointOnMap(Point aPoint, int screenWidth, int screenHeight, double angle, double scaleFactor) {
		// get center coordinates
		// and translate origin of coordinate system to centrals coordinates
		int screenCX = screenWidth >> 1;
		int screenCY = screenHeight >> 1;

		int vectorX = (aPoint.x - screenCX);
		int vectorY = (aPoint.y - screenCY);

		// scale weights to bitmap's coordinate system
		vectorX = (int) (vectorX * scaleFactor);
		vectorY = (int) (vectorY * scaleFactor);

		// rotate vector around angle
		XYPoint rotate1024 = rotate(new Point(vectorX, vectorY), angle);

		return rotate1024;
	}

	public static XYPoint rotate(Point input, double angle) {
		return rotate(new PointF(input), angle);
	}

	public static XYPoint rotate(double x, double y, double angle) {
		return rotate(new PointF((float) x, (float) y), angle);
	}

	// turn on "angle" degrees
	public static XYPoint rotate(PointF input, double angle) {
		double sin = Math.sin(angle * Math.PI / 180.0);
		double cos = Math.cos(angle * Math.PI / 180.0);
		XYPoint output = new XYPoint();
		output.x = input.x * cos - input.y * sin;
		output.y = input.x * sin + input.y * cos;
		return output;
	}

	/**
	 * Angle from the positive y axis: (0,1) gives 0, (1,0) 90, (1,-1) 135, (-1,-1) 225, (-1,1)
	 * 315. (0,0) gives NaN.
	 */
	public static double getAngleBetweenPoints(double x, double y) {
		double res;
		final double aY = Math.abs(y); // get absolute value of arguments so
										// that calculate angle in the firs
										// quadrant
		final double aX = Math.abs(x);
		double a = aX / aY;
		a = Math.atan(a); // get radian angle
		if (x < 0 && y >= 0) { // 2-nd quadrant, x<0 y>=0
			a = ((2 * Math.PI) - a);
		} else if (x < 0 && y < 0) { // 3-rd quadrant, x<0, y<0
			a += Math.PI;
		} else if (x >= 0 && y < 0) { // 4-th quadrant, x>=0, y<0
			a = (Math.PI - a);
		}
		res = Math.toDegrees(a);
		return res; // got degrees from radians
	}

	/**
	 * Maps into [0, 360): -30 gives 330, 725 gives 5.
	 */
	public static double normalizeAngle(double angle) {
		while (Math.abs(angle) >= 360) {
			angle %= 360;
		}
		return angle < 0 ? (360 + angle) : angle;
	}

	/**
	 * Hole length per pixel of image height.
	 */
	public double getScale(XYPoint holeMiddleGreenPos, XYPoint holeStartPos, int imgWidth,
			int imgHeight) {
		final double dx = holeMiddleGreenPos.x - holeStartPos.x;
		final double dy = holeMiddleGreenPos.y - holeStartPos.y;

		final double realDistance = Math.sqrt((dx * dx + dy * dy));

		// scale = realDistance / image height
		final double scale = realDistance / imgHeight;

		return scale;
	}

	/*
	 * returns coordinates of point that lies on the line that connects
	 * linePoint1 and linePoint2 the point has distance from linePoint1 equal to
	 * distance
	 */
	public static XYPoint getPointAtLine(XYPoint linePoint1, XYPoint linePoint2, int distance) {
		double k = distance / MapUtils.calculateGeoDistance(linePoint1, linePoint2);
		XYPoint p = new XYPoint();
		p.x = linePoint1.x + (linePoint2.x - linePoint1.x) * k;
		p.y = linePoint1.y + (linePoint2.y - linePoint1.y) * k;
		return p;
	}
}
