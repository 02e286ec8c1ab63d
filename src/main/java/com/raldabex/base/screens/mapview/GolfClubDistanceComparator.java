/*
 * Sorts clubs by ascending distance: compare subtracts distances, so 150 against 120 gives 30 and
 * the 150 club sorts later.
 */
package com.raldabex.base.screens.mapview;

import com.raldabex.base.model.Club;

import java.util.Comparator;

/**
 * Orders clubs by distance, shortest first, so Collections.max gives the longest club.
 */
public class GolfClubDistanceComparator implements Comparator<Club> {

	@Override
	public int compare(Club club1, Club club2) {
		return club1.getDistance() - club2.getDistance();
	}
}
