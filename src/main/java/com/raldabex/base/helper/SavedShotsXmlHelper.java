/*
 * Declares only private constants that name a shots XML element, shot elements and shot coordinate
 * attributes.
 */
package com.raldabex.base.helper;

public class SavedShotsXmlHelper {

	private static final String TAG_SHOTS = "shots";

	private static final String TAG_SHOT = "shot";

	private static final String ATTRIBUTE_SHOT_Y = "shotY";

	private static final String ATTRIBUTE_SHOT_X = "shotX";

}
