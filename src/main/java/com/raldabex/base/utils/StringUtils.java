/*
 * Delegates the emptiness check to Android's TextUtils, so callers need no framework import.
 */
package com.raldabex.base.utils;

import android.text.TextUtils;

/**
 * String related utils
 */
public class StringUtils {

	/**
	 * True for null and for "".
	 */
	public static boolean isEmpty(String s) {
		return TextUtils.isEmpty(s);
	}
}
