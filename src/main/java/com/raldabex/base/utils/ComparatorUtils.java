/*
 * Supplies a GolfCourse comparator that orders courses by name through a Collator for the default
 * locale, so the order follows that locale's rules rather than raw character codes. The comparator
 * is built on the first request and then reused, so the locale stays fixed from that point on.
 */
package com.raldabex.base.utils;

import com.raldabex.base.model.GolfCourse;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Utility class to provide various {@link Comparator} instances
 */

public final class ComparatorUtils {

	private static Comparator<GolfCourse> golfCourseNameComparator = null;

	public static Comparator<GolfCourse> getGolfCourseNameComparator() {

		if (golfCourseNameComparator == null) {

			final Collator collator = Collator.getInstance(Locale.getDefault());

			golfCourseNameComparator = new Comparator<GolfCourse>() {
				@Override
				public int compare(GolfCourse object1, GolfCourse object2) {
					return (collator.compare(object1.getName(), object2.getName()));
				}
			};

		}
		return (golfCourseNameComparator);
	}
}
