/*
 * Maps lowercase text codes to three extra course-status constants, with a case-insensitive lookup
 * that returns null when nothing matches.
 */
package com.raldabex.base.model;

public enum CourseAdditionalStatuses {
	SHOW_IN_LIST_AND_STOP("show_in_list_and_stop"),
	SHOW_IN_LIST_AND_CONTINUE("show_in_list_and_continue"), DROP("drop");

	private String code;

	private CourseAdditionalStatuses(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}

	public static CourseAdditionalStatuses findCourseStatusByCode(String code) {
		for (CourseAdditionalStatuses cs : CourseAdditionalStatuses.values()) {
			// A null code never matches, since equalsIgnoreCase returns false for null.
			if (cs.getCode().equalsIgnoreCase(code)) {
				return cs;
			}
		}
		return null;
	}

}
