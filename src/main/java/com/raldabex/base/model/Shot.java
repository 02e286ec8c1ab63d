/*
 * Represents a single golf shot on a course hole: where it was played from, where the ball
 * stopped, the club used and the time it was saved. The distance between the two points is
 * computed lazily through MapUtils and cached until either point changes. An id of -1 marks a shot
 * that has not been persisted. equals and hashCode identify a shot by course, country and hole,
 * plus either its date or, when it is undated, its start coordinates.
 */
package com.raldabex.base.model;

import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.utils.MapUtils;

import java.util.Date;

public class Shot {
    private long id = -1;
    private int holeIndex;
    /**
     * -1 means the distance has not been computed yet. Both point setters reset it to -1.
     */
    private float distance = -1;
    private XYPoint shotPoint;
    private XYPoint restPoint;
    private Club club;

    private long golfCourseCountryId;
    private long golfCourseId;
    private String golfCourseName;
    private Date date;
    private boolean teeShot;

    public Shot(long id) {
        this.id = id;
    }

    public Shot(XYPoint shotPoint, long golfCourseCountryId, long golfCourseId, int holeIndex) {
        this.shotPoint = shotPoint;
        this.holeIndex = holeIndex;

        this.golfCourseCountryId = golfCourseCountryId;
        this.golfCourseId = golfCourseId;
    }

    public Shot(XYPoint shotPoint, GolfCourse golfCourse, int holeIndex) {
        this.shotPoint = shotPoint;
        this.holeIndex = holeIndex;

        this.golfCourseCountryId = golfCourse.getCountryId();
        this.golfCourseId = golfCourse.getId();
        this.golfCourseName = golfCourse.getName();
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public void setShotPoint(XYPoint point) {
        this.shotPoint = point;
        this.distance = -1;
    }

    public XYPoint getShotPoint() {
        return shotPoint;
    }

    public void setRestPoint(XYPoint point) {
        this.restPoint = point;
        this.distance = -1;
    }

    public XYPoint getRestPoint() {
        return restPoint;
    }

    public boolean hasRestPoint() {
        return restPoint != null;
    }

    public void setClub(Club club) {
        this.club = club;
    }

    public Club getClub() {
        return club;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getDate() {
        return date;
    }

    public float getDistance() {
        // Stays -1 while either point is missing. Once computed, the value is reused until a
        // setter clears it.
        if (distance < 0 && shotPoint != null && restPoint != null) {
            distance = MapUtils.calculateGeoDistance(shotPoint, restPoint);
        }

        return distance;
    }

    public int getDistanceInt() {
        // Truncates toward zero, so 152.8 becomes 152, and a missing distance gives -1.
        return (int) getDistance();
    }

    public int getHoleIndex() {
        return holeIndex;
    }

    public long getGolfCourseCountryId() {
        return golfCourseCountryId;
    }

    public long getGolfCourseId() {
        return golfCourseId;
    }

    public void setGolfCourseName(String name) {
        this.golfCourseName = name;
    }

    public String getGolfCourseName() {
        return golfCourseName;
    }

    public void setTeeShot(boolean teeShot) {
        this.teeShot = teeShot;
    }

    public boolean isTeeShot() {
        return teeShot;
    }

    public boolean isPersisted() {
        // Any id of 0 or more counts as persisted, and shots built without an id keep the initial
        // -1.
        return id >= 0;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof Shot) {
            final Shot shot = (Shot) o;
            final boolean equalHole = getGolfCourseCountryId() == shot.getGolfCourseCountryId() &&
                    getGolfCourseId() == shot.getGolfCourseId() &&
                    getHoleIndex() == shot.getHoleIndex();
            if (equalHole) {
                // Undated shots are compared by their start coordinates. A dated shot never equals
                // an undated one.
                if (getDate() == null) {
                    result = shot.getDate() == null && getShotPoint().x == shot.getShotPoint().x && getShotPoint().y == shot.getShotPoint().y;
                } else {
                    result = shot.getDate() != null && getDate().equals(shot.getDate());
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, split into the same two cases, so equal shots get equal
        // hashes.
        int hash = 7;
        hash = 31 * hash + hashCodeOfLong(getGolfCourseCountryId());
        hash = 31 * hash + hashCodeOfLong(getGolfCourseId());
        hash = 31 * hash + getHoleIndex();

        if (getDate() == null) {
            hash = 31 * hash + hashCodeOfLong(Double.doubleToLongBits(getShotPoint().x));
            hash = 31 * hash + hashCodeOfLong(Double.doubleToLongBits(getShotPoint().y));
        } else {
            hash = 31 * hash + getDate().hashCode();
        }

        return hash;
    }

    private int hashCodeOfLong(long l) {
        // Folds the high 32 bits into the low 32 bits, the same mix that Long.hashCode uses.
        return (int) (l ^ (l >>> 32));
    }
}
