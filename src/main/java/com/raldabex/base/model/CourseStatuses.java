/*
 * Pairs each course status with a text code and an Android string resource; getDescription
 * resolves that resource against a Context, and the lookup by code ignores case.
 */
package com.raldabex.base.model;

import android.content.Context;

import com.raldabex.base.R;

public enum CourseStatuses {
	COURSE_OK("ok", R.string.ok),
	BAD_MAP_ON_GTOOL("bad_map_on_gtool", R.string.bad_map_on_gtool),
	MARKERS_MISSING("markers_missing", R.string.markers_missing),
	PARS_MISSING("pars_missing", R.string.pars_missing);

	private String code;
	private int descriptionCode;

	private CourseStatuses(String code, int descriptionCode) {
		this.code = code;
		this.descriptionCode = descriptionCode;
	}

	public String getCode() {
		return code;
	}

	public String getDescription(Context ctx) {
		return ctx.getString(descriptionCode);
	}

	/**
	 * Returns null for an unknown or null code, so callers must check the result before using it.
	 */
	public static CourseStatuses findCourseStatusByCode(String code) {
		for (CourseStatuses cs : CourseStatuses.values()) {
			if (cs.getCode().equalsIgnoreCase(code)) {
				return cs;
			}
		}
		return null;
	}
}
