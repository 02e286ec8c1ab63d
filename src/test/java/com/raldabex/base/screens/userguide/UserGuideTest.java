/*
 * Drives the user guide that the hole map starts on a first visit. A round is set up and the map
 * built, then the activity the map launches is taken from its shadow and built from that same
 * intent. Its page flipper is then swiped, its index link clicked and its close area pressed. The
 * server started through SettingsTest is shared by the class and stopped once, in stopServer.
 */
package com.raldabex.base.screens.userguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.raldabex.base.R;
import com.raldabex.base.Rounds;
import com.raldabex.base.screens.mapview.MapViewActivity;
import com.raldabex.base.screens.settings.SettingsTest;

import stubs.server.DataServer;

/**
 * The user guide the hole map opens on its first visit: four pages, swiped or reached by the
 * index links, in the font of the assets.
 */
@RunWith(RobolectricTestRunner.class)
public class UserGuideTest {

	/**
	 * Runs once after every test in the class, so the server started inside the test outlives it
	 * until here.
	 */
	@AfterClass
	public static void stopServer() {
		DataServer.stop();
	}

	@Test
	public void pagesSwipeAndLinkInTheAssetFont() throws Exception {
		SettingsTest.startServer();
		Rounds.open();
		Intent go = Rounds.go(Rounds.selectCourse(1, 4), Rounds.player("Ann", 18f));
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, go).setup().get();
		// getNextStartedActivity removes and returns the oldest recorded start, so this must be
		// the first activity the map launched during setup.
		Intent open = shadowOf(map).getNextStartedActivity();
		assertEquals(UserGuideActivity.class.getName(), open.getComponent().getClassName());
		// Built from the map's own intent, so any extras the map put there reach the guide.
		UserGuideActivity guide = Robolectric.buildActivity(UserGuideActivity.class, open).setup().get();
		ViewFlipper pages = (ViewFlipper) guide.findViewById(R.id.viewFlipper);
		assertEquals(4, pages.getChildCount());
		assertEquals(UserGuideActivity.AERIAL_VIEW_PAGE, pages.getDisplayedChild());
		TextView link = (TextView) guide.findViewById(R.id.textViewRangeFinderUserGuide);
		assertEquals("font1.ttf", shadowOf(link.getTypeface()).getFontDescription().getFamilyName());
		// The false default makes a missing key fail, so opening the guide must have stored the
		// flag as true.
		assertTrue(guide.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE)
				.getBoolean("track_shot_help_suggested", false));

		// A rightward drag from the aerial view lands on page 0, the index.
		swipe(pages, 100, 300);
		assertEquals(0, pages.getDisplayedChild());
		link.performClick();
		assertEquals(UserGuideActivity.RANGE_FINDER_PAGE, pages.getDisplayedChild());
		// past the last page comes the index again
		swipe(pages, 300, 100);
		assertEquals(0, pages.getDisplayedChild());

		// Closing sets no result, so the shadow still reports RESULT_CANCELED.
		guide.findViewById(R.id.layoutClose).performClick();
		assertTrue(guide.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(guide).getResultCode());
	}

	/** A quick horizontal drag across the pages. */
	private static void swipe(ViewFlipper pages, float fromX, float toX) {
		// The events are 0, 20 and 40 ms apart at a fixed y of 200, with the move at the midpoint
		// (100 to 300 passes 200), so the flipper sees a quick horizontal fling.
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		pages.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}
}
