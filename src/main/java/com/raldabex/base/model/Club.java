/*
 * Holds one golf club's name, image, set distance, bag membership and shot average, serializable
 * so a club can be passed as a whole.
 */
package com.raldabex.base.model;

import android.content.Context;

import java.io.Serializable;

/**
 * A golf club of the bag, stored in the "golf_clubs" table.
 */
public class Club implements Serializable {

	/**
	 * Kept fixed so serialized clubs still read back after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 0 until the club is stored.
	 */
	private long id;
	private String name;
	private int imageResId;
	/**
	 * In meters.
	 */
	private int distance;
	/**
	 * A club made with Club() is in the bag: My bag's new and edited clubs do not set it.
	 */
	private boolean active = true;
	private boolean useAverage;
	/**
	 * Average of the club's shots, null when it has none.
	 */
	private Float averageDistance;

	/**
	 * Leaves id 0 and active true, the state of a new, unsaved club in the bag.
	 */
	public Club() {
	}

	/**
	 * Sets everything but id, useAverage and averageDistance, which keep 0, false and null.
	 */
	public Club(String name, int imageResId, int distance, boolean active) {
		this.name = name;
		this.imageResId = imageResId;
		this.distance = distance;
		this.active = active;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	/**
	 * The full resource name ("package:drawable/name"), which getIdentifier(name, null, null)
	 * turns back into the id.
	 */
	public String getImageResName(Context context) {
		// getResourceName throws Resources.NotFoundException when imageResId names no resource,
		// such as the default 0.
		return context.getResources().getResourceName(imageResId);
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isUseAverage() {
		return useAverage;
	}

	public void setUseAverage(boolean useAverage) {
		this.useAverage = useAverage;
	}

	public Float getAverageDistance() {
		// Boxed so that null can mean no shots rather than an average of 0.
		return averageDistance;
	}

	public void setAverageDistance(Float averageDistance) {
		this.averageDistance = averageDistance;
	}
}
