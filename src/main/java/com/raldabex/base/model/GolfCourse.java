/*
 * Describes a golf course or club: contact and location data, its holes, per-tee ratings held as
 * NetScoreSystem entries, and status values for maps and course data. Most members are plain
 * accessors; the logic lies in finding a tee rating by colour and sex, doubling a nine-hole layout
 * with fresh hole handicaps, and reporting the first missing piece of course data as display text.
 * Equality and hashing use only the id, so two instances with the same id count as the same course
 * in sets and maps.
 */
package com.raldabex.base.model;

import com.raldabex.base.R;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.screens.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GolfCourse implements Serializable {
	private static final long serialVersionUID = 912745445734273101L;

	private long id;
	private long parentId = -1;
	private boolean isClub;

	private String name;
	private String phone;
	private String webiste;
	private GolfAddress address;
	private long countryId;
	private String time;
	private String greenfee;
	private List<Hole> holes;
	private List<NetScoreSystem> netScoreList;

	private float locationX;
	private float locationY;
	private boolean hasMaps;

	/**
	 * Transient, so Java serialization does not keep it and it is null after deserialization.
	 */
	private transient String engName;

	private MapStatuses mapStatus;
	private CourseStatuses courseStatus;
	private CourseAdditionalStatuses courseAdditionalStatus;
	private String statusMessage;

	/**
	 * When false, getMissingInfo skips every check and returns null.
	 */
	private boolean isCheckMissingInfo = true;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}

	/**
	 * Both the default -1 and 0 mean the course belongs to no club.
	 */
	public boolean isInClub() {
		return parentId > 0;
	}

	public boolean isClub() {
		return isClub;
	}

	public void setClub(boolean isClub) {
		this.isClub = isClub;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GolfAddress getAddress() {
		return address;
	}

	public void setAddress(GolfAddress address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWebiste() {
		return webiste;
	}

	public void setWebiste(String webiste) {
		this.webiste = webiste;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getGreenfee() {
		return greenfee;
	}

	public void setGreenfee(String greenfee) {
		this.greenfee = greenfee;
	}

	public float getLocationX() {
		return locationX;
	}

	public void setLocationX(float locationX) {
		this.locationX = locationX;
	}

	public float getLocationY() {
		return locationY;
	}

	public void setLocationY(float locationY) {
		this.locationY = locationY;
	}

	public List<Hole> getHoles() {
		return holes;
	}

	public void setHoles(List<Hole> holes) {
		this.holes = holes;
	}

	@Override
	public String toString() {
		return name;
	}

	public long getCountryId() {
		return countryId;
	}

	public void setCountryId(long countryId) {
		this.countryId = countryId;
	}

	public List<NetScoreSystem> getNetScoreList() {
		return netScoreList;
	}

	public void setNetScoreList(List<NetScoreSystem> netScoreList) {
		this.netScoreList = netScoreList;
	}

	/**
	 * Returns the first rating whose colour and sex both match, or null when none match or the
	 * list is unset.
	 */
	public NetScoreSystem findTeeshotColor(int teeshotColor,
			int gender) {
		if (getNetScoreList() != null) {
			for (NetScoreSystem netScoreSystem : getNetScoreList()) {
				if (netScoreSystem.getPlayerColor() == teeshotColor && netScoreSystem.getPlayerSex() == gender) {
					return netScoreSystem;
				}
			}
		}
		return null;
	}

	/**
	 * Appends a copy of each hole with the same par and elements but a handicap from the numbers 1
	 * to 18 not yet used. Example: first nine with handicaps 1, 3, ..., 17 leave 2, 4, ..., 18
	 * free; the hole with the k-th smallest handicap gets the k-th free number, so 1 becomes 2 and
	 * 17 becomes 18. Holes sharing a handicap get the same new one, and more than nine distinct
	 * handicaps within 1 to 18 leave too few free numbers, so the lookup throws
	 * IndexOutOfBoundsException.
	 */
	public void adoptToNineHolesPlayedTwiceGame() {
		List<Integer> sortedHcps = new ArrayList<Integer>();
		for (Hole hole : holes) {
			sortedHcps.add(hole.getHcp());
		}
		Collections.sort(sortedHcps);

		List<Integer> missedHcps = new ArrayList<Integer>();
		for (int i = 1; i <= 18; i++) {
			if (!sortedHcps.contains(i)) {
				missedHcps.add(i);
			}
		}
		List<Hole> addedHoles = new ArrayList<Hole>();
		for (Hole hole : holes) {
			Hole aHole = new Hole();
			aHole.setPar(hole.getPar());
			int hcp = missedHcps.get(sortedHcps.indexOf(hole.getHcp()));
			aHole.setHcp(hcp);
			aHole.setHoleElements(hole.getHoleElements());
			addedHoles.add(aHole);
		}
		// Adds to the existing list, so holes must be non-null and modifiable.
		holes.addAll(addedHoles);
	}

	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	public Hole getHoleByNumber(int number) {
		// The index is zero-based: 0 returns the first hole in the list.
		return holes.get(number);
	}

	public boolean hasGoogleViewMaps() {
		return hasMaps;
	}

	public void setHasMaps(boolean hasMaps) {
		this.hasMaps = hasMaps;
	}

	public MapStatuses getMapStatus() {
		return mapStatus;
	}

	public void setMapStatus(MapStatuses mapStatus) {
		this.mapStatus = mapStatus;
	}

	public CourseStatuses getCourseStatus() {
		return courseStatus;
	}

	public void setCourseStatus(CourseStatuses courseStatus) {
		this.courseStatus = courseStatus;
	}

	public CourseAdditionalStatuses getCourseAdditionalStatus() {
		return courseAdditionalStatus;
	}

	public void setCourseAdditionalStatus(
			CourseAdditionalStatuses courseAdditionalStatus) {
		this.courseAdditionalStatus = courseAdditionalStatus;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}

	public boolean isBadMapOnGTool() {
		return courseStatus == CourseStatuses.BAD_MAP_ON_GTOOL;
	}

	public boolean getIsCheckMissingInfo() {
		return isCheckMissingInfo;
	}

	public void setIsCheckMissingInfo(boolean isCheckMissingInfo) {
		this.isCheckMissingInfo = isCheckMissingInfo;
	}

	/**
	 * Returns the first gap found, in a fixed order: a hole without par, then one without
	 * handicap, then no ratings list, then a rating without SSS or slope, and last a hole count
	 * other than 6, 9 or 18; null means nothing is missing. Null holes are skipped, but holes
	 * itself must be set.
	 */
	public String getMissingInfo(BaseActivity context, RaldabexData data) {
		if (isCheckMissingInfo) {
			for (Hole h: holes) {
				if (h != null) {
					if (h.getPar() <= 0) {
						return "(" + context.getString(R.string.par) + ")";
					} else if (h.getHcp() <= 0) {
						return "(" + context.getString(R.string.hcp) + ")";
					}
				}
			}
			context.getService().findCountryById(countryId);
			if (netScoreList == null) {
				return "(" + context.getString(R.string.sss) + " - "
						+ context.getString(R.string.slope) + ")";
			} else {
				for (NetScoreSystem s : netScoreList) {
					// Null entries and the two placeholder ratings are skipped, so an empty list
					// or one holding only placeholders passes this check.
					if (s != null
							&& !s.equals(NetScoreSystem.MISSING_LABEL_MAN)
							&& !s.equals(NetScoreSystem.MISSING_LABEL_LADY)) {
						if (s.getSssValue() <= 0) {
							return "(" + context.getString(R.string.sss) + ")";
						} else if (s.getSlopeValue() <= 0) {
							return "(" + context.getString(R.string.slope)
									+ ")";
						}
					}
				}
			}
			// This check runs last, so a course with too few holes and a hole lacking par reports
			// the par first.
			if (getHoles().size() != 9 && getHoles().size() != 18 && getHoles().size() != 6) {
				return context.getString(R.string.msg_not_enough_holes);
			}
		}
		return null;
	}

	@Override
	public boolean equals(Object o) {
		if (o == null || !(o instanceof GolfCourse)) {
			return false;
		} else if (getId() == ((GolfCourse) o).getId()) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashes only the id, matching equals.
		return new Long(getId()).hashCode();
	}

	/**
	 * Builds two fixed sample courses with only id, country, name, location and status set; holes
	 * and ratings stay null.
	 */
	public static List<GolfCourse> getTestData() {
		List<GolfCourse> golfCourseList = new ArrayList<>();
		GolfCourse golfCourse = new GolfCourse();
		golfCourse.setCountryId(1);
		golfCourse.setId(4);
		golfCourse.setName("Ableiges (Etangs ) !France");
		golfCourse.setParentId(0);
		golfCourse.setClub(false);
		golfCourse.setLocationX(49.081715f);
		golfCourse.setLocationY(1.9879551f);
		golfCourse.setCourseStatus(CourseStatuses.findCourseStatusByCode("ok"));
		golfCourseList.add(golfCourse);

		 golfCourse = new GolfCourse();
		golfCourse.setCountryId(5001);
		golfCourse.setId(8934);
		golfCourse.setName("Bedford !England");
		golfCourse.setParentId(0);
		golfCourse.setClub(false);
		golfCourse.setLocationX(52.132473f);
		golfCourse.setLocationY(-0.51926494f);
		golfCourse.setCourseStatus(CourseStatuses.findCourseStatusByCode("ok"));
		golfCourseList.add(golfCourse);
		return golfCourseList;
	}

}
