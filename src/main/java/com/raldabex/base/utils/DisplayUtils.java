package com.raldabex.base.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Provides useful methods to work with display and DPI/PPI related data.
 */
public final class DisplayUtils {
	
	/**
	 * Not instantiable. All members are static.
	 */
	private DisplayUtils(){
		
	}

	/**
	 * Converts a DIP (density-independent pixels) value to pixels.
	 * 
	 * @param dips the dip value
	 * @param context the context
	 * @return the converted value in pixels
	 */
	
	public static int convertDipsToPixels(float dips, Context context) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
	    // 3 dips at density 1.5 gives 4.5 + 0.5, which is 5.
	    final int retVal = (int) (dips * scale + .5f);
	    return retVal;
	}

	/**
	 * Converts a SP (scale-independent) value to pixels.
	 * 
	 * @param sp the SP value
	 * @param context the context
	 * @return the converted value in pixels
	 */
	public static int convertSPsToPixels(float sp, Context context) {
	    final float scale = context.getResources().getDisplayMetrics().scaledDensity;
	    final int val = (int) (sp * scale + .5f);
	    return val;
	}
	
	/**
	 * Converts a pixel value to DIPS
	 * 
	 * @param pixels the pixels value
	 * @param context the context
	 * @return the converted value in dips
	 */
	public static int convertPixelsToDips(float pixels, Context context) {
	    final float scale = context.getResources().getDisplayMetrics().density;
	    // No rounding here, so the result is truncated. For example, 5 px at density 1.5 gives
	    // 3.33, which becomes 3.
	    final int retVal =  (int) (pixels / scale);
	    return retVal;
	}

	/**
	 * Gets the width of the display in pixels.
	 * 
	 * @param context the context
	 * @return the width of the display
	 */
	public static int getDisplayWidth(Context context){
		return context.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Gets the height of the display in pixels.
	 * 
	 * @param context the context
	 * @return the height of the display
	 */
	public static int getDisplayHeight(Context context){
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static boolean isWidth540(Context context){
		return context.getResources().getDisplayMetrics().widthPixels == 540;
	}
	
	public static boolean isWidth720(Context context){
		return context.getResources().getDisplayMetrics().widthPixels == 720;
	}
	
	public static boolean isWidth800(Context context){
		return context.getResources().getDisplayMetrics().widthPixels == 800;
	}
	
	public static boolean isXHighDensity(Context context){
		return context.getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH;
	}
	
	public static boolean isXLowDensity(Context context){
		// True for medium density and every density below it.
		return context.getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM;
	}
	
}
