/*
 * Holds a player's profile: name, index, sex, chosen tee and the SSS and slope copied from that
 * tee's rating. setTeeshot fills tee, SSS and slope together from one NetScoreSystem, and
 * isValidForNETCounting checks the selected course and these values before net scoring. Players
 * are equal when their ids match.
 */
package com.raldabex.base.model;

import java.io.Serializable;

public final class GolfPlayer implements Serializable {
	private static final long serialVersionUID = 9080103574803661028L;

	/**
	 * Defaults to -1; since equals compares only ids, two players still at -1 are equal.
	 */
	private long id = -1;
	private String name;
	private float index;
	private int golfDepart;
	private int slope;
	private float sss;
	private int sex;
	private String pathToImage;
	private boolean hidden;
	private boolean assigned;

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

	public float getIndex() {
		return index;
	}

	public void setIndex(float index) {
		this.index = index;
	}

	public int getGolfDepart() {
		return golfDepart;
	}

	public void setGolfDepart(int golfDepart) {
		this.golfDepart = golfDepart;
	}

	@Override
	public String toString() {
		return new StringBuilder().append(name).append(", ").append(index)
				.append(", ").append(golfDepart).toString();
	}

	public int getSex() {
		return sex;
	}
	
	// sex 0 means a woman
	public boolean isLady() {
		return getSex() == PlayerSex.LADY;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getPathToImage() {
		return pathToImage;
	}

	public void setPathToImage(String mPathToImage) {
		this.pathToImage = mPathToImage;
	}

	public int getSlope() {
		return slope;
	}

	public void setSlope(int slope) {
		this.slope = slope;
	}

	public float getSss() {
		return sss;
	}

	public void setSss(float sss) {
		this.sss = sss;
	}
	
	@Override
	public boolean equals(Object o) {
		boolean same = false;
		if (o instanceof GolfPlayer) {
			GolfPlayer player = (GolfPlayer) o;
			if (player.id == this.id) {
				same = true;
			}
		}
		return same;
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public boolean isAssigned() {
		return assigned;
	}

	public void setAssigned(boolean assigned) {
		this.assigned = assigned;
	}

	/**
	 * True only when a course is selected and not marked BAD_MAP_ON_GTOOL, a scoring system is
	 * given, the course has ratings if the system uses slope or SSS, it has 6, 9 or 18 holes, and
	 * the player's slope and SSS are at least 50 where used. Example: slope 0 fails when the
	 * system uses slope but passes when it does not. The course's holes list must be non-null.
	 */
	public boolean isValidForNETCounting(RaldabexData data, ScoreSystem ss) {
		GolfCourse g = data.getSelectedGolfCourse();
		return (g != null && g.getCourseStatus() != CourseStatuses.BAD_MAP_ON_GTOOL)
				&& (ss != null
				&& ((!ss.useSlope() && !ss.useSss()) 
				|| (g.getNetScoreList() != null && !g
				.getNetScoreList().isEmpty())) && (g.getHoles().size() == 9
				|| g.getHoles().size() == 18 || g.getHoles().size() == 6)
				&& (!ss.useSlope() || this.slope >= 50) && (!ss.useSss() || !(this.sss < 50)));
	}
	
	public int getTeeshotColor() {
		// The tee colour lives in golfDepart; both accessors read the same field.
		return getGolfDepart();
	}
	
	/**
	 * A null rating resets SSS and slope to 0 and the tee to -1, which then fails the 50 minimum
	 * in isValidForNETCounting wherever slope or SSS is used.
	 */
	public void setTeeshot(NetScoreSystem netScoreSystem) {
		setSss(netScoreSystem == null ? 0 : netScoreSystem.getSssValue());
		setSlope(netScoreSystem == null ? 0 : netScoreSystem.getSlopeValue());
		setGolfDepart(netScoreSystem == null ? -1
				: netScoreSystem.getPlayerColor());
	}
}
