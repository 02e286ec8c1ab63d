/*
 * Integer codes combining sex and colour: 0 to 4 for ladies and 5 to 9 for men, with the same
 * colour order for each.
 */
package com.raldabex.base.model;

public final class GolfDepart {
	public static final int LADY_BLACK = 0;
	public static final int LADY_WHITE = 1;
	public static final int LADY_YELLOW = 2;
	public static final int LADY_RED = 3;
	public static final int LADY_BLUE = 4;

	public static final int MAN_BLACK = 5;
	public static final int MAN_WHITE = 6;
	public static final int MAN_YELLOW = 7;
	public static final int MAN_RED = 8;
	public static final int MAN_BLUE = 9;
}
