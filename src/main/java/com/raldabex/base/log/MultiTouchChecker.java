/*
 * Asks the package manager whether the multitouch touchscreen system feature is present.
 */
package com.raldabex.base.log;

import android.content.Context;

public class MultiTouchChecker {
	
	public final boolean isDetect(Context context) {
		return context.getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");
	}
	
}
