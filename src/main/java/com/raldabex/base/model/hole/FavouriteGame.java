/*
 * Plain holder for a saved course entry, made of a course id, a country id and a course name. Two
 * instances count as equal when all three values match.
 */
package com.raldabex.base.model.hole;

public class FavouriteGame {

    private long courseId;
    private long countryId;
    private String courseName;

    /**
     * setId and getId are aliases for courseId, so id and courseId always hold the same value.
     */
    public void setId(long id) {
        courseId = id;
    }

    public long getId() {
        return courseId;
    }

    public long getCourseId() {
        return courseId;
    }


    public void setCourseId(long courseId) {
        this.courseId = courseId;
    }

    public long getCountryId() {
        return countryId;
    }

    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }


    /**
     * Requires the other game's courseName to be non-null, since equals is called on it; instances
     * of any other type yield false.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof FavouriteGame) {
            FavouriteGame game = (FavouriteGame) o;
            equal = game.countryId == countryId
                    && game.courseId == courseId
                    && game.courseName.equals(courseName);
        }
        return equal;
    }
}
