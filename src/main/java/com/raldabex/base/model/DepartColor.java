/*
 * Integer constants for colours numbered 0 through 11; they are plain ints, so nothing in this
 * type keeps a stored colour inside that range.
 */
package com.raldabex.base.model;

public class DepartColor {
	public static final int BLACK = 0;
	public static final int WHITE = 1;
	public static final int YELLOW = 2;
	public static final int RED = 3;
	public static final int BLUE = 4;
	public static final int GOLD = 5;
	public static final int GREEN = 6;
	public static final int ORANGE = 7;
	public static final int PINK = 8;
	public static final int SILVER = 9;
	public static final int BROWN = 10;
	public static final int GRAY = 11;

}
