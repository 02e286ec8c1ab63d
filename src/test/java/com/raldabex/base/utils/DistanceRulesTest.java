/*
 * Pins the distance, projection and unit numbers on the fixed hole from Hole.test(). Ground
 * distances run from its tee to the three green points. The projection turns geographic points
 * into zoom-18 pixels around one map point and back, and DistanceUtils converts metres to yards
 * and miles. The expected values are exact outputs on that hole, so any change to these helpers
 * shows up here.
 */
package com.raldabex.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.model.hole.XYPoint;

/**
 * The distance rules of the hole map on Hole.test(): ground distances from the tee, the map
 * projection and the metre/yard conversions.
 */
public class DistanceRulesTest {

	/**
	 * Each test gets its own fresh Hole.test(), and tee is its start position.
	 */
	private final Hole hole = Hole.test();
	private final XYPoint tee = hole.getHoleStartPosition();

	@Test
	public void groundDistancesFromTheTee() {
		// The zero delta requires these results to be exactly whole metres.
		assertEquals(290f, MapUtils.calculateGeoDistance(tee, hole.getHoleMiddleGreenPosition()), 0);
		assertEquals(269f, MapUtils.calculateGeoDistance(tee, hole.getHoleStartGreenPosition()), 0);
		assertEquals(310f, MapUtils.calculateGeoDistance((float) tee.x, (float) tee.y,
				(float) hole.getHoleEndGreenPosition().x, (float) hole.getHoleEndGreenPosition().y), 0);
		// An added shot lands 50 m from the last point toward the back of the green.
		XYPoint added = GeoUtils.getPointAtLine(tee, hole.getHoleEndGreenPosition(), 50);
		assertEquals(50f, MapUtils.calculateGeoDistance(tee, added), 0);
		// 50 plus 260 gives the full 310, so the added point lies on the straight line to the back
		// of the green.
		assertEquals(260f, MapUtils.calculateGeoDistance(added, hole.getHoleEndGreenPosition()), 0);
	}

	@Test
	public void mapProjectionAtZoom18() {
		// Map pixels relative to the map point (53.905, 27.556); a point is passed longitude first.
		XYPoint teeXY = GeoUtils.LLToXY(tee.y, tee.x, 27.556, 53.905, 18);
		XYPoint greenXY = GeoUtils.LLToXY(hole.getHoleMiddleGreenPosition().y, hole.getHoleMiddleGreenPosition().x,
				27.556, 53.905, 18);
		assertEquals(919.29, teeXY.x, 0.01);
		assertEquals(-94.58, teeXY.y, 0.01);
		// 823.5 pixels for the 290 m to the green is about 2.84 pixels per metre at zoom 18 here.
		assertEquals(823.5, Math.hypot(greenXY.x - teeXY.x, greenXY.y - teeXY.y), 0.1);
		// The map turns the hole tee-up by this angle.
		assertEquals(287.82, GeoUtils.normalizeAngle(GeoUtils.getAngleBetweenPoints(greenXY.x - teeXY.x,
				teeXY.y - greenXY.y)), 0.01);
		// Projecting back must recover the tee to within 1e-9 degrees.
		XYPoint back = GeoUtils.XYToLL(teeXY.x, teeXY.y, 27.556, 53.905, 18);
		assertEquals(tee.x, back.x, 1e-9);
		assertEquals(tee.y, back.y, 1e-9);
	}

	@Test
	public void metresAndYards() {
		// Unit 1 returns metres unchanged, and unit 2 gives whole yards at 0.9144 m each: 290 /
		// 0.9144 = 317.15 gives 317.
		assertEquals(290, DistanceUtils.measured(290, 1));
		assertEquals(317, DistanceUtils.measured(290, 2));
		assertEquals(294, DistanceUtils.measured(269, 2));
		assertEquals(339, DistanceUtils.measured(310, 2));
		assertEquals(150, DistanceUtils.yardsToMeters(164.04), 0.01);
		// 1609.344 m is one international mile.
		assertEquals(1, DistanceUtils.metersToMiles(1609.344), 1e-6);
	}
}
