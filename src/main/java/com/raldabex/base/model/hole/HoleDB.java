/*
 * Holds one saved hole start, keyed by country, course and hole index, as a row of the holes
 * table; only the id and start position can be read back.
 */
package com.raldabex.base.model.hole;

/**
 * One row of the "holes" table: the start position the user saved for a hole of a course.
 */
public class HoleDB {

	private long id;
	private long countryId;
	private long courseId;
	private int holeIndex;
	private XYPoint startPosition;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

	public void setCourseId(long courseId) {
		this.courseId = courseId;
	}

	public void setHoleIndex(int holeIndex) {
		this.holeIndex = holeIndex;
	}

	public XYPoint getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(XYPoint startPosition) {
		this.startPosition = startPosition;
	}
}
