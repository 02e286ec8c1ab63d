/*
 * Formats a golf course's phone number and address according to country ids. getPhoneFormat and
 * getAddressFormat map ids to a format constant, and the private checks supply those ids, using
 * parent id 0 when no country is given. getPhone and getAddress then apply the chosen layout.
 */
package com.raldabex.base.utils;

import com.raldabex.base.model.Country;
import com.raldabex.base.model.GolfAddress;
import com.raldabex.base.model.GolfCourse;

/**
 * Formats phone numbers and addresses of golf courses
 */
public class CourseUtils {

	public static final int DEFAULT_FORMAT = 0;
	public static final int BRITAIN_FORMAT = 1;
	public static final int USA_FORMAT = 2;

	/**
	 * Get phone format for {@link Country#getParentId()} <pre>
	 * DEFAULT_FORMAT - Default
	 * USA_FORMAT - (xxx)-xxx-xxxx
	 * </pre>
	 */
	public static final int getPhoneFormat(int parentId) {
		int format = DEFAULT_FORMAT;
		switch (parentId) {
		case 4:
		case 12:
			format = USA_FORMAT;
			break;
		}
		return (format);
	}

	/**
	 * Get Address format by {@link GolfCourse#getCountryId()} and
	 * {@link Country#getParentId()} <pre>
	 * DEFAULT_FORMAT - address, zip code, city
	 * BRITAIN_FORMAT - address, city, country, zip code
	 * </pre>
	 */
	public static final int getAddressFormat(int countryId, int parentID) {
		// The course's own country id 10, 14 or 15 decides first. Otherwise parent ids 11, 5, 4 or
		// 12 give the British layout, and all other ids give the default.
		int format = DEFAULT_FORMAT;
		switch (countryId) {
		case 10:
		case 14:
		case 15:
			format = BRITAIN_FORMAT;
			return format;
		}
		switch (parentID) {
		case 11:
			format = BRITAIN_FORMAT;
			break;
		case 5:
			format = BRITAIN_FORMAT;
			break;
		case 4:
		case 12:
			format = BRITAIN_FORMAT;
			break;
		}
		return (format);
	}

	private static final boolean isBritanAddress(GolfCourse course, Country country) {
		int c = (int) course.getCountryId();
		int p = 0;
		if (country != null) {
			p = (int) country.getParentId(); 
		}
		int f = getAddressFormat(c, p);
		return f == BRITAIN_FORMAT;
	}

	private static final boolean isUsaPhone(GolfCourse course, Country country) {
		int p = 0;
		if (country != null) {
			p = (int) country.getParentId();
		}
		int f = getPhoneFormat(p);
		return f == USA_FORMAT;
	}

	public synchronized static String getPhone(GolfCourse course, Country country) {
		String p = null;
		if (course != null) {
			p = course.getPhone();
			// Only numbers longer than nine characters are reformatted. For example, "5551234567"
			// becomes "(555)-123-4567" by inserting '(' at 0, ")-" at 4 and '-' at 9.
			if (p != null && p.length() > 9 && isUsaPhone(course, country)) {
				StringBuilder sb = new StringBuilder(p);
				// A leading non-digit such as '+' is removed first.
				if (Character.isDigit(sb.charAt(0)) == false) {
					sb.deleteCharAt(0);
				}
				sb.insert(0, '(');
				sb.insert(4, ")-");
				sb.insert(9, '-');
				p = sb.toString();
			}
		}
		return (p);
	}

	public synchronized static String getAddress(GolfCourse course, Country country) {
		String a = null;
		if (course != null) {
			GolfAddress ga = course.getAddress();
			if (ga != null) {
				// The British layout adds the country name after the city, and a null country
				// leaves it out.
				if (isBritanAddress(course, country)) {
					String n = null;
					if (country != null) {
						n = country.getName();
					}
					a = addressHelper(ga.getAddress(), ga.getCity(), n, ga.getZipCode());
				} else {
					a = addressHelper(ga.getAddress(), ga.getZipCode(), ga.getCity());
				}
			}
		}
		return (a);
	}

	/**
	 * Skips null and empty parts and joins the rest with ", ", then deletes the last comma while
	 * the space after it remains. For example, "A", null, "B" gives "A, B ".
	 */
	private static final String addressHelper(String... args) {
		StringBuilder sb = new StringBuilder();
		for (String s : args) {
			if (s != null && s.length() > 0) {
				sb.append(s);
				sb.append(", ");
			}
		}
		if (sb.length() > 0) {
			sb.deleteCharAt(sb.length() - 2);
		}
		return (sb.toString());
	}

}
