/*
 * Shrinks the paint's text size in proportion so the text fits the width; narrower text is left
 * unchanged.
 */
package com.raldabex.base.utils;

import android.graphics.Paint;

public class FontUtils {
	public static void alignTextPaint(Paint textPaint, String text, int width) {
		float measureText = textPaint.measureText(text);
		if (measureText >= width) {
			float scale = measureText / width;
			float textSize = textPaint.getTextSize() / scale;
			textPaint.setTextSize(textSize);
		}
	}
}
