/*
 * Plays a round on the map screen through Robolectric touch and key events and reads the results
 * back from the views' private fields through ReflectionHelpers: distances on the left panel, the
 * advised club on the bottom panel, the scale of the map renderer. Each test starts a fresh round
 * in round and leaves it in leave unless the test has already finished the screen. Many actions
 * reload the hole in the background, so tests call loaded after each hole change before reading
 * values. The static helpers build MotionEvents that share a down time and advance the main looper
 * where gesture timing matters.
 */
package com.raldabex.base.screens.mapview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.Rounds;
import com.raldabex.base.helper.SavedGamesXmlHelper;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.screens.details.DetailsScreenNewDesign;
import com.raldabex.base.screens.players.AssignPlayerScreen;
import com.raldabex.base.screens.scorecard.EditScoreScreen;
import com.raldabex.base.screens.scorecard.ScoreCardScreen;
import com.raldabex.base.screens.settings.SettingsActivity;
import com.raldabex.base.screens.userguide.UserGuideActivity;
import com.raldabex.base.screens.welcome.WelcomeScreen;
import com.raldabex.base.utils.GeoUtils;

import stubs.server.DataServer;

/**
 * The hole map of a round on the stand-in's course 4 (hole 1: par 4, 401 m from the tee to the
 * middle of the green, a dogleg 188 m out), started as the app starts one.
 */
@RunWith(RobolectricTestRunner.class)
public class MapViewTest {

	/**
	 * Rebuilt for every test by round; a test that starts a new screen must also reassign markers,
	 * as the tee test does.
	 */
	private MapViewActivity map;
	private RaldabexData data;
	private MarkersView markers;

	@AfterClass
	public static void stopServer() {
		// Stops the data server once after every test in the class has run.
		DataServer.stop();
	}

	@Before
	public void round() throws Exception {
		map = Rounds.start(1, 4, Rounds.player("Ann", 12));
		data = ((RaldabexApplication) map.getApplication()).getRaldabexData();
		markers = (MarkersView) map.findViewById(R.id.map_view_markers_view);
	}

	@After
	public void leave() {
		// A test that already finished the screen, as the end-of-round test does, must not be left
		// a second time.
		if (!map.isFinishing()) {
			leave(map);
		}
	}

	@Test
	public void holeMapFromTheStandInTilesWithTeeDistancesAndAdvice() {
		// the tiles the stand-in served through MapLocalService, turned tee-up
		Bitmap image = ((BitmapDrawable) ((ImageView) map.findViewById(R.id.map)).getDrawable()).getBitmap();
		PointF tee = markers.getStartPositionPoint();
		PointF green = markers.getMiddleGreenPoint();
		// The top byte of an ARGB pixel is its alpha; 0xff means the map image is opaque under
		// both markers.
		assertEquals(0xff, image.getPixel((int) tee.x, (int) tee.y) >>> 24);
		assertEquals(0xff, image.getPixel((int) green.x, (int) green.y) >>> 24);
		// Tee-up: the tee sits straight below the green within half a pixel, their vertical gap
		// equal to the sat_view_image_height dimension.
		assertEquals(tee.x, green.x, 0.5);
		assertEquals(map.getResources().getDimension(R.dimen.sat_view_image_height), tee.y - green.y, 0.5);
		// Opening the map records that the aerial-view user guide has been shown.
		assertTrue(map.getSharedPreferences("raldabex_preferences", 0).getBoolean("aerial_view_user_guide_showed", false));
		// no position yet: distances from the tee, club for the 188 m to the dogleg
		assertPanel(385, 401, 417);
		assertClub("3 Wood", "200 m");
		// holeNumber counts from 1 while the data's current hole counts from 0, as the navigation
		// test shows.
		assertEquals(1, (int) field(bottomPanel(), "holeNumber"));
	}

	@Test
	public void positionInsideTheHoleInMetresAndYards() {
		Hole hole = data.getCurrentHole();
		// A point 100 m from the tee along the tee-green line; the third argument to position is
		// passed as every test passes it.
		XYPoint walked = GeoUtils.getPointAtLine(hole.getHoleStartPosition(), hole.getHoleMiddleGreenPosition(), 100);
		Rounds.position(walked.x, walked.y, 10);
		assertPanel(283, 299, 315);
		assertEquals(markers.getMiddleGreenPoint().x, markers.getStartPositionPoint().x, 1);
		// The markers keep their scale: 340 px for the hole's 401 m, so 299 m is drawn as 299 ×
		// 340 / 401 ≈ 253.5 px.
		assertEquals(299 * 340 / 401.0, markers.getStartPositionPoint().y - markers.getMiddleGreenPoint().y, 2);
		assertClub("Sand wedge", "90 m");

		// the dogleg is hidden once within 75 m of it: here 72 m, which is 78 yd
		units(2);
		// The same position in yards, each value about 1.094 times the metre value.
		assertPanel(309, 326, 344);
		// Measured from the first dogleg back towards the tee, 72 m out.
		XYPoint nearDogleg = GeoUtils.getPointAtLine(hole.getDoglegList().get(0), hole.getHoleStartPosition(), 72);
		Rounds.position(nearDogleg.x, nearDogleg.y, 10);
		assertTrue(markers.isHideDogleg());

		// outside the hole: the marker stays where it was
		PointF before = new PointF(markers.getStartPositionPoint().x, markers.getStartPositionPoint().y);
		// Moved 0.02 in x from the tee, which the panel treats as outside the hole.
		Rounds.position(hole.getHoleStartPosition().x + 0.02, hole.getHoleStartPosition().y, 10);
		assertEquals(before, markers.getStartPositionPoint());
	}

	@Test
	public void tapSetsTargetAdvisedClubAndAdviceRow() throws Exception {
		PointF tee = markers.getStartPositionPoint();
		PointF green = markers.getMiddleGreenPoint();
		// the shortest club longer than the target; none is longer than the green: the longest.
		// The taps keep off the line, where best shots of earlier rounds may be marked.
		tap(markers, tee.x + 102, tee.y - 136);
		assertEquals(200.5, markers.getStartToDoglegM(), 0.1);
		// 220 m is the shortest club longer than 200.5 m.
		assertClub("Driver", "220 m");
		// 72 by 96 px is 120 px, ≈ 141.5 m, so the 150 m 5 Iron.
		tap(markers, tee.x + 72, tee.y - 96);
		assertEquals(141.5, markers.getStartToDoglegM(), 0.1);
		assertEquals(300.0, (double) field(markers, "greenToDoglegM"), 0.1);
		assertClub("5 Iron", "150 m");
		// 20 px below the green is farther than any club reaches, so the longest, the Driver, is
		// advised.
		tap(markers, green.x, green.y + 20);
		assertClub("Driver", "220 m");
		// a tap held for a moment stays where it was put
		long down = SystemClock.uptimeMillis();
		touch(markers, down, MotionEvent.ACTION_DOWN, tee.x + 72, tee.y - 96);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		touch(markers, down, MotionEvent.ACTION_UP, tee.x + 72, tee.y - 96);
		// The second idle lets any delayed gesture callbacks run before the distance is checked.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(141.5, markers.getStartToDoglegM(), 0.1);
		// the front row of the left panel: stored, and the target's second leg ends at the front
		View panel = map.findViewById(R.id.map_view_left_control_panel);
		// The touch at (40, 150) lands on the front row; 5 is stored, and the default of 6 shows
		// the write happened.
		touch(panel, MotionEvent.ACTION_DOWN, 40, 150);
		loaded();
		assertEquals(5, map.getSharedPreferences("raldabex_preferences", 0).getInt(map.getString(R.string.taget_club_advice), 6));
		tap(markers, tee.x + 72, tee.y - 96);
		// With the front row chosen, the second leg ends at the front of the green: 283.8 m
		// instead of the 300 m measured before.
		assertEquals(283.8, (double) field(markers, "greenToDoglegM"), 0.1);
		// yards: the 154 yd target is turned into metres for the clubs, which are shown in yards
		units(2);
		// The advice row survives the pause and resume that units performs.
		assertEquals(5, (int) field(panel, "clubAdviceTarget"));
		assertEquals(154.0, (double) field(markers, "startToDoglegM"), 0.1);
		assertClub("5 Iron", "164 yd");
	}

	@Test
	public void holeNavigationStopsAfterHoleFiveInTheLiteEdition() throws Exception {
		View bottom = bottomPanel();
		// Next moves the data to hole index 1 and the panel to hole 2; each hole change is waited
		// for before reading the panel.
		press(bottom, "nextHoleButtonRect");
		loaded();
		assertEquals(1, data.getCurrentHoleNumber());
		assertEquals(2, (int) field(bottom, "holeNumber"));
		assertPanel(351, 369, 390);
		press(bottom, "previousHoleButtonRect");
		loaded();
		assertEquals(0, data.getCurrentHoleNumber());
		// the hole grid: hole 9 is refused, hole 4 taken
		press(bottom, "holeNumberRect");
		HoleSelectorView grid = (HoleSelectorView) map.findViewById(R.id.map_view_hole_selector);
		assertEquals(View.VISIBLE, grid.getVisibility());
		List<Rect> cells = field(grid, "holeRects");
		// Cell 8 is hole 9, refused, so nothing loads and nothing is waited for; cell 3 is hole 4.
		touch(grid, MotionEvent.ACTION_DOWN, cells.get(8).centerX(), cells.get(8).centerY());
		assertEquals(0, data.getCurrentHoleNumber());
		touch(grid, MotionEvent.ACTION_DOWN, cells.get(3).centerX(), cells.get(3).centerY());
		loaded();
		assertEquals(3, data.getCurrentHoleNumber());
		assertEquals(View.INVISIBLE, grid.getVisibility());
		// the hole panel of the shots view
		press(bottom, "viewShotsRect");
		// The right arrow of the shots view's hole panel moves from hole 4 to hole 5.
		map.findViewById(R.id.map_view_hole_selector_panel).findViewById(R.id.imageViewRight).performClick();
		loaded();
		assertEquals(4, data.getCurrentHoleNumber());
		// Back closes the shots view before the bottom panel is pressed again.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// hole 6 is for the full version
		press(bottom, "nextHoleButtonRect");
		// Index 4 is hole 5, the last one allowed: next stays there and offers the full version.
		assertEquals(4, data.getCurrentHoleNumber());
		AlertDialog buy = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(map.getString(R.string.did_you_enjoy_full_version), shadowOf(buy).getMessage().toString());
		buy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the dialog button run before the started intent is read.
		ShadowLooper.idleMainLooper();
		assertEquals(Intent.ACTION_VIEW, shadowOf(map).getNextStartedActivity().getAction());
	}

	@Test
	public void zoomByButtonsDoubleTapAndScroll() throws Exception {
		MapViewRendererData renderer = field(map, "mapRendererData");
		double original = renderer.getScale();
		View zoom = map.findViewById(R.id.map_view_zoom_btns);
		assertEquals(View.VISIBLE, zoom.getVisibility());
		// The upper zoom button lowers the scale by 0.4; the one at y 70 raises it by the same
		// amount.
		touch(zoom, MotionEvent.ACTION_DOWN, 20, 20);
		assertEquals(original - 0.4, renderer.getScale(), 1e-9);
		PointF tee = markers.getStartPositionPoint();
		PointF green = markers.getMiddleGreenPoint();
		// Distances grow as the scale falls: for example from 2.0 to 1.6 the 340 px gap becomes
		// 340 × 2 / 1.6 = 425 px.
		assertEquals(340 * original / (original - 0.4), tee.y - green.y, 1);
		// a tap on the green now: the target is as far as the green
		tap(markers, green.x, green.y);
		assertEquals(401, markers.getStartToDoglegM(), 2);
		// scroll moves the map under the markers
		scroll(markers, 100, 200, 100, 250);
		assertEquals(48.7, markers.getStartPositionPoint().y - tee.y, 0.1);
		touch(zoom, MotionEvent.ACTION_DOWN, 20, 70);
		assertEquals(original, renderer.getScale(), 1e-9);
		// double tap zooms in by 1.5, the next one out again
		doubleTap(markers, 200, 200);
		assertEquals(original / 1.5, renderer.getScale(), 1e-9);
		doubleTap(markers, 200, 200);
		assertEquals(original, renderer.getScale(), 1e-9);

		// a multi-touch device pinches instead, 0.1 a step
		shadowOf(map.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH, true);
		// The screen is built again from the same intent, since only the newly built screen sees
		// the multi-touch feature and hides its zoom buttons.
		map = Rounds.map(map.getIntent());
		renderer = field(map, "mapRendererData");
		assertEquals(View.GONE, map.findViewById(R.id.map_view_zoom_btns).getVisibility());
		View pinched = map.findViewById(R.id.map_view_markers_view);
		// Fingers moving from 200 to 230 px apart zoom in by one 0.1 step; 200 to 170 zooms back
		// out.
		pinch(pinched, 200, 230);
		assertEquals(original - 0.1, renderer.getScale(), 1e-9);
		pinch(pinched, 200, 170);
		assertEquals(original, renderer.getScale(), 1e-9);
	}

	@Test
	public void teeMovedByLongPressIsSavedAndUsedNextTime() throws Exception {
		// on hole 3, as the stored tee stays for every later round on the course
		thirdHole();
		PointF tee = new PointF(markers.getStartPositionPoint().x, markers.getStartPositionPoint().y);
		// held on the tee, the marker follows 40 px above the finger; past 100 m it goes back
		drag(markers, tee.x, tee.y, tee.x, tee.y - 20, tee.x, tee.y - 60);
		// The drag of 60 px went past the limit, so the tee is where it started and the panel
		// below is unchanged.
		assertEquals(tee, markers.getStartPositionPoint());
		assertPanel(459, 479, 496);
		drag(markers, tee.x, tee.y, tee.x, tee.y - 20);
		// no position: the player is outside the hole (122)
		AlertDialog moved = (AlertDialog) shadowOf(map).getDialogById(MapViewDialogs.DIALOG_START_POSITION_MOVED);
		assertTrue(moved.isShowing());
		moved.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertPanel(372, 392, 410);

		// the next round on this course starts from the moved tee
		leave(map);
		// A new round on the same course; markers must be fetched again from the new screen.
		map = Rounds.start(1, 4, Rounds.player("Bob", 20));
		markers = (MarkersView) map.findViewById(R.id.map_view_markers_view);
		thirdHole();
		assertPanel(373, 393, 410);

		// inside the hole with no shot yet: 124, save and track
		Hole hole = data.getCurrentHole();
		// Standing on the tee with no shot yet, a tap on the tee offers to save it and start
		// tracking.
		Rounds.position(hole.getHoleStartPosition().x, hole.getHoleStartPosition().y, 10);
		tee = markers.getStartPositionPoint();
		tap(markers, tee.x, tee.y);
		Dialog track = shadowOf(map).getDialogById(MapViewDialogs.DIALOG_SET_START_POSITION_AND_START_ST);
		assertTrue(track.isShowing());
		track.findViewById(R.id.buttonSaveAndTrack).performClick();
		assertTrue(map.hasSavedPosition());
	}

	private void thirdHole() throws InterruptedException {
		// Two next presses, each waited for, land on hole 3.
		press(bottomPanel(), "nextHoleButtonRect");
		loaded();
		press(bottomPanel(), "nextHoleButtonRect");
		loaded();
	}

	@Test
	public void menuAndEndOfRound() throws Exception {
		back();
		// Back opens the same dialog the menu key opens below.
		Dialog menu = shadowOf(map).getDialogById(112);
		assertTrue(menu.isShowing());
		menu.findViewById(R.id.map_view_exit_dialog_user_guide_btn).performClick();
		Intent guide = shadowOf(map).getNextStartedActivity();
		assertEquals(UserGuideActivity.class.getName(), guide.getComponent().getClassName());
		// The user guide opens at page 0.
		assertEquals(0, guide.getIntExtra("page", -1));
		Class<?>[] screens = { SettingsActivity.class, DetailsScreenNewDesign.class, AssignPlayerScreen.class, ScoreCardScreen.class };
		int[] buttons = { R.id.map_view_exit_dialog_settings_btn, R.id.map_view_exit_dialog_course_details_btn,
				R.id.map_view_exit_dialog_players_btn, R.id.map_view_exit_dialog_score_card_btn };
		for (int i = 0; i < buttons.length; i++) {
			map.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
			shadowOf(map).getDialogById(112).findViewById(buttons[i]).performClick();
			ShadowActivity.IntentForResult started = shadowOf(map).getNextStartedActivityForResult();
			assertEquals(screens[i].getName(), started.intent.getComponent().getClassName());
			// -1 is what startActivity passes, so only the players and score card screens are
			// started for a result.
			assertEquals(i == 2 ? 203 : i == 3 ? MapViewActivity.MENU_LOAD_NEXT_HOLE : -1, started.requestCode);
		}

		// a hole back in the score card: the end-of-round dialog; keep playing
		press(bottomPanel(), "nextHoleButtonRect");
		loaded();
		press(bottomPanel(), "scoreCardButtonRect");
		Intent score = shadowOf(map).getNextStartedActivity();
		EditScoreScreen edit = Robolectric.buildActivity(EditScoreScreen.class, score).setup().get();
		edit.onPreviousHoleSwitched(null);
		edit.findViewById(R.id.edit_score_back_btn).performClick();
		// The score card's result goes back to the map as the real screen would return it, and
		// that result opens the last-hole dialog.
		shadowOf(map).receiveResult(score, shadowOf(edit).getResultCode(), null);
		AlertDialog end = (AlertDialog) shadowOf(map).getDialogById(MapViewDialogs.DIALOG_LAST_HOLE);
		assertTrue(end.isShowing());
		// The negative button keeps playing; after the reload the panel shows hole 1.
		end.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		loaded();
		assertEquals(1, (int) field(bottomPanel(), "holeNumber"));

		// home: cancel, then save
		back();
		shadowOf(map).getDialogById(112).findViewById(R.id.map_view_exit_dialog_home_btn).performClick();
		Dialog home = shadowOf(map).getDialogById(109);
		// Cancel only closes the dialog and leaves the screen running.
		home.findViewById(R.id.home_dialog_cancel_btn).performClick();
		assertFalse(home.isShowing());
		assertFalse(map.isFinishing());
		back();
		shadowOf(map).getDialogById(112).findViewById(R.id.map_view_exit_dialog_home_btn).performClick();
		shadowOf(map).getDialogById(109).findViewById(R.id.home_dialog_yes_btn).performClick();
		assertTrue(map.isFinishing());
		// Yes saves exactly one game and finishes the screen.
		assertEquals(1, SavedGamesXmlHelper.parseSavedGames(map).size());
		// The welcome screen is started and the course cleared only once the screen is paused.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(map);
		assertEquals(WelcomeScreen.class.getName(), shadowOf(map).getNextStartedActivity().getComponent().getClassName());
		assertNull(data.getSelectedGolfCourse());
	}

	private void units(int measure) {
		units(map, measure);
	}

	/** The distance setting (1 m, 2 yd) as Settings stores it, then back to the map. */
	public static void units(Activity map, int measure) {
		// commit writes at once, so the resume right after reads the new unit.
		map.getSharedPreferences("raldabex_preferences", 0).edit().putInt(map.getString(R.string.distances), measure).commit();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(map);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(map);
	}

	private void back() {
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	/** Leaves the round as the player does, Home without saving; the screen pauses, finishing. */
	public static void leave(MapViewActivity map) {
		// Menu opens the dialog, Home asks whether to save, No declines, then the pause completes
		// the leaving.
		map.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		shadowOf(map).getDialogById(112).findViewById(R.id.map_view_exit_dialog_home_btn).performClick();
		shadowOf(map).getDialogById(109).findViewById(R.id.home_dialog_no_btn).performClick();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(map);
	}

	private void assertPanel(int front, int middle, int back) {
		View panel = map.findViewById(R.id.map_view_left_control_panel);
		// All three values are compared as one string, so a failure reports them together.
		assertEquals(front + " " + middle + " " + back, field(panel, "distanceToStartGreen") + " "
				+ field(panel, "distanceToMiddleGreen") + " " + field(panel, "distanceToEndGreen"));
	}

	private void assertClub(String name, String distance) {
		assertEquals(name + " " + distance, field(bottomPanel(), "clubTitle") + " " + field(bottomPanel(), "clubDistance"));
	}

	private View bottomPanel() {
		return map.findViewById(R.id.map_view_bottom_control_panel);
	}

	public static <T> T field(Object object, String name) {
		// The result is cast to whatever the caller expects; a wrong type fails at the caller with
		// a ClassCastException.
		return ReflectionHelpers.getField(object, name);
	}

	/** A finger down on the middle of one of the panel's buttons. */
	public static void press(View panel, String button) {
		Rect rect = field(panel, button);
		// Only a down event is sent; the panels react to the down alone.
		touch(panel, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
	}

	public static void tap(View view, float x, float y) {
		long down = SystemClock.uptimeMillis();
		// Down and up share the down time with no looper idle between them, so the view sees a
		// quick tap.
		touch(view, down, MotionEvent.ACTION_DOWN, x, y);
		touch(view, down, MotionEvent.ACTION_UP, x, y);
	}

	private static void doubleTap(View view, float x, float y) {
		tap(view, x, y);
		// The idles keep the two taps inside the double-tap window and let its handling run.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		tap(view, x, y);
		ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
	}

	/** A long press at (x, y), then the finger moves through the points and lifts at the last. */
	public static void drag(View view, float x, float y, float... points) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, x, y);
		// The second of idle after the down lets the long press fire before any move.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		for (int i = 0; i < points.length; i += 2) {
			touch(view, down, MotionEvent.ACTION_MOVE, points[i], points[i + 1]);
		}
		// points must hold x, y pairs, at least one; with none this index is out of range.
		touch(view, down, MotionEvent.ACTION_UP, points[points.length - 2], points[points.length - 1]);
	}

	/** Two fingers 'from' px apart move to 'to' px apart. */
	private static void pinch(View view, float from, float to) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, 100, 100);
		// The second finger goes down at pointer index 1, shifted into the action's pointer-index
		// bits.
		fingers(view, down, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, from);
		fingers(view, down, MotionEvent.ACTION_MOVE, to);
		fingers(view, down, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, to);
		touch(view, down, MotionEvent.ACTION_UP, 100, 100);
	}

	private static void fingers(View view, long down, int action, float apart) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
		for (int i = 0; i < 2; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = 100;
			// Both fingers share x = 100 and are apart px apart in y.
			coords[i].y = 100 + i * apart;
		}
		// Two pointers at the given coordinates; the remaining arguments are all 0 except x and y
		// precision, which are 1.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		// The event is recycled once dispatched, since the view has handled it by then.
		event.recycle();
	}

	private static void scroll(View view, float x1, float y1, float x2, float y2) {
		long down = SystemClock.uptimeMillis();
		touch(view, down, MotionEvent.ACTION_DOWN, x1, y1);
		touch(view, down, MotionEvent.ACTION_MOVE, x2, y2);
		touch(view, down, MotionEvent.ACTION_UP, x2, y2);
	}

	public static void touch(View view, int action, float x, float y) {
		touch(view, SystemClock.uptimeMillis(), action, x, y);
	}

	public static void touch(View view, long down, int action, float x, float y) {
		// Event time is now and down time is the caller's, so the events of one gesture share a
		// down time.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private void loaded() throws InterruptedException {
		loaded(map);
	}

	/** Waits until the map loader has shown the current hole. */
	public static void loaded(Activity map) throws InterruptedException {
		MapImageView view = (MapImageView) map.findViewById(R.id.map_image_view);
		// Polls until the map image view's loading dialog is no longer showing; a view with no
		// dialog would throw a NullPointerException here.
		Rounds.waitFor(() -> !((ProgressDialog) field(view, "loadingDialog")).isShowing());
	}
}
