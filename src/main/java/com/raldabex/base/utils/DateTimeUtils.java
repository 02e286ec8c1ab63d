/*
 * Returns the current local time as 24-hour hours and minutes, such as "14:05".
 */
package com.raldabex.base.utils;

import java.util.Calendar;

public final class DateTimeUtils {

	public static String getCurrentTime() {
		final Calendar c = Calendar.getInstance();
		return String.format("%tR", c);
	}

}
