package com.raldabex.base.screens.golfselection;

/**
 * Receives the ids decoded from a map marker link the user followed.
 */
public  abstract interface NearestMapViewListner{
	public abstract void onCourseSelected(long countryId, long courseId);
}
