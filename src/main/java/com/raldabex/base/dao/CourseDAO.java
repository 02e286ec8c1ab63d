/*
 * Declares golf course operations: a map of course lists keyed by long, lookup by course and
 * country id, loading, updating and detail filling.
 */
package com.raldabex.base.dao;

import android.content.Context;

import com.raldabex.base.model.GolfCourse;

import java.util.List;
import java.util.Map;

public interface CourseDAO {
    Map<Long, List<GolfCourse>> getGolfCoursesList();

    GolfCourse findGolfCourseById(long courseId, long countryId);

    void loadCourseData(Context context);

    String updateCourses(Context context, long countryId, boolean includeAlertInfo);

    boolean fillCourseDetails(Context context, GolfCourse course);
}
