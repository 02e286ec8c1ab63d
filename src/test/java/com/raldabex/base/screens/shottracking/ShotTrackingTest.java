/*
 * Plays shot tracking on the map screen under Robolectric, in a new round started before each
 * test. The map activity, RaldabexData, RaldabexService and current hole are kept in fields for
 * the helpers. The device position is set with Rounds.position, and the screen is driven through
 * MapViewTest's touch helpers. Then ShotClubActivity is built from the intent the map started for
 * a result, and its result is handed back to the map. Each test ends by reading the stored shot
 * back through the service. After each test the map is left unless it is already finishing, and
 * DataServer is stopped once after all of them.
 */
package com.raldabex.base.screens.shottracking;

import static com.raldabex.base.screens.mapview.MapViewTest.drag;
import static com.raldabex.base.screens.mapview.MapViewTest.field;
import static com.raldabex.base.screens.mapview.MapViewTest.loaded;
import static com.raldabex.base.screens.mapview.MapViewTest.press;
import static com.raldabex.base.screens.mapview.MapViewTest.tap;
import static com.raldabex.base.screens.mapview.MapViewTest.touch;
import static com.raldabex.base.screens.mapview.MapViewTest.units;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldabex.base.Host;
import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.Rounds;
import com.raldabex.base.model.Club;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.model.Shot;
import com.raldabex.base.model.hole.Hole;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.screens.mapview.HoleSelectorView;
import com.raldabex.base.screens.mapview.MapViewActivity;
import com.raldabex.base.screens.mapview.MapViewTest;
import com.raldabex.base.screens.mapview.MarkersView;
import com.raldabex.base.screens.mybag.MyBagActivity;
import com.raldabex.base.service.RaldabexService;
import com.raldabex.base.utils.GeoUtils;

import stubs.server.DataServer;

/**
 * Shot tracking on hole 1 of the stand-in's course 4 (401 m from the tee to the middle of the
 * green), in a round started as the app starts one.
 */
@RunWith(RobolectricTestRunner.class)
public class ShotTrackingTest {

	/**
	 * Reassigned inside bestTeeShotOfThisRoundAndEarlierOnes when a second round starts, so leave
	 * always acts on the latest map.
	 */
	private MapViewActivity map;
	private RaldabexData data;
	private RaldabexService service;
	private Hole hole;

	/**
	 * Runs once after every test in the class, so the server stays up between tests.
	 */
	@AfterClass
	public static void stopServer() {
		DataServer.stop();
	}

	@Before
	public void round() throws Exception {
		map = Rounds.start(1, 4, Rounds.player("Ann", 12));
		data = ((RaldabexApplication) map.getApplication()).getRaldabexData();
		service = ((RaldabexApplication) map.getApplication()).getRaldabexService();
		// Read after the round starts, so walk measures from this round's tee.
		hole = data.getCurrentHole();
	}

	@After
	public void leave() {
		// Tests that already left the map themselves are skipped here, so a map is never left
		// twice.
		if (!map.isFinishing()) {
			MapViewTest.leave(map);
		}
	}

	@Test
	public void recordingAShotWithTheClubPicked() throws Exception {
		// no fix, a fix outside the hole, a fix of 30 m: no tracking
		trackShot();
		assertEquals(map.getString(R.string.enable_gps), message());
		// A fix shifted in x from the tee with good accuracy, so only its place, not its accuracy,
		// is refused.
		Rounds.position(hole.getHoleStartPosition().x + 0.02, hole.getHoleStartPosition().y, 10);
		trackShot();
		assertEquals(map.getString(R.string.shot_tracking_outside_hole), message());
		// On the tee with accuracy 30 the fix is refused, while the same place with accuracy 10 is
		// accepted next; the limit lies between those two values.
		walk(0, 30);
		trackShot();
		assertEquals(map.getString(R.string.shot_tracking_bad_accuracy), message());

		// on the tee: confirm the position, then 150 m on: save the shot
		walk(0, 10);
		trackShot();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The first accepted fix on the tee asks for confirmation of the start before any shot can
		// be saved.
		assertTrue(confirm instanceof ConfirmTeeShotPosDialog);
		confirm.findViewById(R.id.buttonConfirmPosition).performClick();
		walk(150, 10);
		trackShot();
		Dialog save = ShadowDialog.getLatestDialog();
		assertEquals(map.getString(R.string.shot_tracking) + " - " + map.getString(R.string.shot_1),
				((TextView) save.findViewById(R.id.textViewShot)).getText().toString());
		save.findViewById(R.id.buttonSaveShot).performClick();

		// the club picker: shot length, the 5 Iron picked
		ShadowActivity.IntentForResult picker = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(205, picker.requestCode);
		ShotClubActivity clubs = Robolectric.buildActivity(ShotClubActivity.class, picker.intent).setup().get();
		// The picker shows 147 m and the stored shot reads 149 m below; neither equals the 150 m
		// walked along the line.
		assertEquals("Shot length: 147 m", ((TextView) clubs.findViewById(R.id.textViewDistance)).getText().toString());
		Club club = pick(clubs, "5 Iron");
		// Robolectric does not pass results between activities built separately, so the picker's
		// result code and intent are handed to the map directly.
		shadowOf(map).receiveResult(picker.intent, shadowOf(clubs).getResultCode(), shadowOf(clubs).getResultIntent());

		// Here getShot(0, 0) and getShot(0, 3) on hole 4 below show that the second argument is
		// the hole, counted from zero.
		Shot stored = service.getShot(data.getSavedShots().getShot(0, 0).getId(), true, map);
		assertEquals(club.getId(), stored.getClub().getId());
		assertEquals(149, stored.getDistanceInt());
		assertTrue(stored.isTeeShot());
		// the next shot starts where this one ended
		trackShot();
		assertEquals(map.getString(R.string.shot_tracking) + " - " + map.getString(R.string.shot_2),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewShot)).getText().toString());
	}

	@Test
	public void viewingAddingMovingAndRemovingShots() throws Exception {
		// on hole 4, as the tee moved here stays for every later round on the course
		units(map, 2);
		View bottom = map.findViewById(R.id.map_view_bottom_control_panel);
		press(bottom, "holeNumberRect");
		HoleSelectorView grid = (HoleSelectorView) map.findViewById(R.id.map_view_hole_selector);
		// Index 3 is the fourth cell of the hole grid; touching its centre switches the map to
		// hole 4.
		Rect cell = MapViewTest.<List<Rect>>field(grid, "holeRects").get(3);
		touch(grid, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY());
		loaded(map);
		press(bottom, "viewShotsRect");
		SavedShotsView shots = (SavedShotsView) map.findViewById(R.id.map_view_saved_shots_view);
		assertEquals(View.VISIBLE, shots.getVisibility());
		assertEquals(View.VISIBLE, map.findViewById(R.id.no_shot_panel).getVisibility());

		// added: 50 m from the tee toward the back of the green, stored, and open for moving
		editor(R.id.buttonAddShot);
		// Hole 4 is the fourth hole, so its index here is 3.
		Shot first = data.getSavedShots().getShot(0, 3);
		assertTrue(first.isPersisted());
		assertEquals(50, first.getDistanceInt());
		List<ShotViewData> points = field(shots, "shotsViewData");
		PointF tee = new PointF(points.get(0).getShotPoint().x, points.get(0).getShotPoint().y);

		// the start dragged 20 px back (it rides 40 px above the finger): the tee moves
		drag(shots, tee.x, tee.y, tee.x, tee.y + 60);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the confirm button, so the left panel's green distances are
		// refreshed before they are read.
		ShadowLooper.idleMainLooper();
		View left = map.findViewById(R.id.map_view_left_control_panel);
		assertEquals("191 206 219", field(left, "distanceToStartGreen") + " " + field(left, "distanceToMiddleGreen") + " "
				+ field(left, "distanceToEndGreen"));
		// Moving the tee back lengthens the shot from 50 to 59 while the ball stays put.
		assertEquals(59, first.getDistanceInt());

		// the ball dragged 70 px up the line, placed
		PointF rest = points.get(0).getRestPoint();
		drag(shots, rest.x, rest.y, rest.x, rest.y - 30);
		// The first item places the ball and opens the club picker for the edited shot.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		// the club picker shows the moved shot, 97 m, in yards
		ShadowActivity.IntentForResult picker = shadowOf(map).getNextStartedActivityForResult();
		// Editing uses a different request code from the 205 that a new shot uses.
		assertEquals(206, picker.requestCode);
		// The extra is in the current units: 97 m divided by 0.9144 gives about 106 yards, the 97
		// m that is stored below.
		assertEquals(106, picker.intent.getIntExtra("distance", 0));
		ShotClubActivity clubs = Robolectric.buildActivity(ShotClubActivity.class, picker.intent).setup().get();
		pick(clubs, "4 Iron");
		shadowOf(map).receiveResult(picker.intent, shadowOf(clubs).getResultCode(), shadowOf(clubs).getResultIntent());
		Shot stored = service.getShot(first.getId(), true, map);
		assertEquals("4 Iron", stored.getClub().getName());
		assertEquals(97, stored.getDistanceInt());

		// removed: the hole has no shot again
		editor(R.id.buttonRemoveShot);
		rest = points.get(0).getRestPoint();
		tap(shots, rest.x, rest.y);
		((AlertDialog) shadowOf(map).getDialogById(106)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertNull(service.getShot(first.getId(), true, map));
		// With the hole's only shot gone, the map no longer has a saved position.
		assertFalse(map.hasSavedPosition());
	}

	@Test
	public void bestTeeShotOfThisRoundAndEarlierOnes() throws Exception {
		// a 150 m tee shot, saved from the tee without confirming it first
		teeShot(150);
		MarkersView markers = (MarkersView) map.findViewById(R.id.map_view_markers_view);
		// The first round's own tee shot is already the best one shown.
		assertEquals("151 m", bestShotPanel(markers));

		// the next round shows it as the best, until this round's 200 m tee shot
		MapViewTest.leave(map);
		// A new round with another player on the same course; the best shot from the earlier round
		// still shows until a longer one is saved.
		map = Rounds.start(1, 4, Rounds.player("Bob", 20));
		markers = (MarkersView) map.findViewById(R.id.map_view_markers_view);
		assertEquals("151 m", bestShotPanel(markers));
		teeShot(200);
		assertEquals("200 m", bestShotPanel(markers));
	}

	@Test
	public void storedShotOpenedFromMyBag() throws Exception {
		teeShot(150);
		// the bag on the map opens My bag; the 5 Iron's shots list
		press(map.findViewById(R.id.map_view_bottom_control_panel), "clubImgRect");
		ShadowActivity.IntentForResult bagIntent = shadowOf(map).getNextStartedActivityForResult();
		// The bag is opened for a result with request code 201.
		assertEquals(201, bagIntent.requestCode);
		MyBagActivity bag = Robolectric.buildActivity(MyBagActivity.class, bagIntent.intent).setup().get();
		ListView clubs = (ListView) bag.findViewById(R.id.my_bags_screen_list_view);
		// The loop does not stop at a match, so every club named 5 Iron is clicked.
		for (int i = 0; i < clubs.getCount(); i++) {
			if ("5 Iron".equals(((Club) clubs.getItemAtPosition(i)).getName())) {
				clubs.performItemClick(null, i, 0);
			}
		}
		ListView shots = field(bag, "shotsList");
		// The shot is found by the id stored in the round, not by its place in the list.
		long id = data.getSavedShots().getShot(0, 0).getId();
		for (int i = 0; i < shots.getCount(); i++) {
			if (((Shot) shots.getItemAtPosition(i)).getId() == id) {
				shots.performItemClick(null, i, 0);
			}
		}

		ShotViewActivity view = Robolectric.buildActivity(ShotViewActivity.class, shadowOf(bag).getNextStartedActivity()).setup().get();
		// The services are run before waiting for the view to load.
		Host.runServices();
		loaded(view);
		SavedShotsView shot = (SavedShotsView) view.findViewById(R.id.map_view_saved_shots_view);
		List<ShotViewData> points = field(shot, "shotsViewData");
		assertEquals(1, points.size());
		// the ball can be looked at; a long press on it moves nothing
		PointF ball = points.get(0).getRestPoint();
		tap(shot, ball.x, ball.y);
		assertEquals(View.VISIBLE, view.findViewById(R.id.shot_info_panel).getVisibility());
		drag(shot, ball.x, ball.y, ball.x, ball.y - 50);
		// A long press on a stored shot opened this way leaves the ball where it was.
		assertEquals(ball, points.get(0).getRestPoint());
	}

	/** From the tee to this many metres up the line, saved with the 5 Iron. */
	private void teeShot(int metres) throws Exception {
		walk(metres, 10);
		trackShot();
		ShadowDialog.getLatestDialog().findViewById(R.id.buttonSaveShot).performClick();
		ShadowActivity.IntentForResult picker = shadowOf(map).getNextStartedActivityForResult();
		ShotClubActivity clubs = Robolectric.buildActivity(ShotClubActivity.class, picker.intent).setup().get();
		pick(clubs, "5 Iron");
		shadowOf(map).receiveResult(picker.intent, shadowOf(clubs).getResultCode(), shadowOf(clubs).getResultIntent());
	}

	/** Picks the club in the club picker's grid and saves. */
	private static Club pick(ShotClubActivity clubs, String name) {
		GridView grid = (GridView) clubs.findViewById(R.id.gridView);
		// Only laid-out child views are searched, so a club that is not shown is never found.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (name.equals(((TextView) grid.getChildAt(i).findViewById(R.id.club_title)).getText().toString())) {
				grid.getChildAt(i).performClick();
			}
		}
		clubs.onSave(null);
		// Returns whatever the adapter holds as selected after saving, so a name that matched
		// nothing is not reported here.
		return ((ClubsGridAdapter) grid.getAdapter()).getSelectedClub();
	}

	/** Taps the best-shot marker; the distance its panel shows, under the star. */
	private String bestShotPanel(MarkersView markers) {
		// The tap must hit the star marker itself; the panel then has to show the star before its
		// distance is trusted.
		PointF best = markers.getBestShotPoint();
		tap(markers, best.x, best.y);
		View panel = map.findViewById(R.id.shot_info_panel);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.VISIBLE, panel.findViewById(R.id.imageViewStarLeft).getVisibility());
		return ((TextView) panel.findViewById(R.id.textViewDistance)).getText().toString();
	}

	private void editor(int button) {
		// Opens the edit dialog from the hole selector panel, then clicks the given button in it.
		map.findViewById(R.id.map_view_hole_selector_panel).findViewById(R.id.imageViewEdit).performClick();
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** The device at this many metres from the tee toward the middle of the green. */
	private void walk(int metres, float accuracy) {
		// At 0 m the tee itself is used; otherwise GeoUtils gives the point that many metres along
		// the line to the middle of the green.
		XYPoint point = metres == 0 ? hole.getHoleStartPosition()
				: GeoUtils.getPointAtLine(hole.getHoleStartPosition(), hole.getHoleMiddleGreenPosition(), metres);
		Rounds.position(point.x, point.y, accuracy);
	}

	private void trackShot() {
		// Presses the track-shot area of the bottom panel, found by name through the press helper.
		press(map.findViewById(R.id.map_view_bottom_control_panel), "trackShotButtonRect");
	}

	private static String message() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		String text = shadowOf(dialog).getMessage().toString();
		// The dialog is closed after reading, so the next step is not left with an alert still
		// open.
		dialog.dismiss();
		return text;
	}
}
