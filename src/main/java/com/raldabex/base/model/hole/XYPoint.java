/*
 * A mutable pair of doubles with public fields; the no-argument constructor gives (0, 0), and it
 * is serializable so objects holding it can be too.
 */
package com.raldabex.base.model.hole;

import java.io.Serializable;

/**
 * A point of a hole. For a geographic point x holds the latitude and y the longitude.
 */
public class XYPoint implements Serializable {

	private static final long serialVersionUID = 1L;

	public double x;
	public double y;

	public XYPoint() {
	}

	public XYPoint(double x, double y) {
		this.x = x;
		this.y = y;
	}
}
