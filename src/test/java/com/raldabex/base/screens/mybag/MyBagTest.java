/*
 * Robolectric tests that drive the My Bag screen through its own views and check both the text
 * shown and the clubs read back from RaldabexService. Each test gets an application from
 * PlayersTest.freshApp, seeds shots with shot() where needed, then opens the screen with openBag,
 * which sets the bagScreen, bag and list fields that every screen helper reads, so openBag must
 * come before them. Shots that a test needs to see are saved before openBag. Held presses mix real
 * Thread.sleep pauses with idling the main Looper, so the hold tests take real time to run.
 */
package com.raldabex.base.screens.mybag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldabex.base.Host;
import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.dao.DBHelper;
import com.raldabex.base.model.Club;
import com.raldabex.base.model.Shot;
import com.raldabex.base.model.hole.XYPoint;
import com.raldabex.base.screens.players.PlayersTest;
import com.raldabex.base.screens.shottracking.ShotViewActivity;
import com.raldabex.base.screens.welcome.WelcomeScreen;
import com.raldabex.base.service.RaldabexService;

/**
 * My bag from the home screen: the club list, a club's details and shots, modify, add, delete and
 * organize.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBagTest {

	private RaldabexApplication app;
	private RaldabexService service;
	private ActivityController<MyBagActivity> bagScreen;
	private MyBagActivity bag;
	private ListView list;
	/**
	 * Starts at the time the test instance is built; shot() adds 60000 before each use, so each
	 * shot is dated one minute after the previous one.
	 */
	private long shotTime = System.currentTimeMillis();

	@Before
	public void setUp() throws Exception {
		app = PlayersTest.freshApp();
		service = app.getRaldabexService();
	}

	@After
	public void tearDown() throws Exception {
		// Pairs with freshApp in setUp and runs after every test, so no state carries over between
		// tests.
		PlayersTest.endProcess();
	}

	@Test
	public void listsActiveClubsWithAveragesInYards() throws Exception {
		// Stores 2 under the distances key in the raldabex_preferences file before the screen
		// opens; the assertions below show that this value makes the list read in yards.
		app.getSharedPreferences("raldabex_preferences", 0).edit().putInt(app.getString(R.string.distances), 2).commit();
		Club driver = club(R.string.driver);
		shot(driver, 150);
		shot(driver, 170);
		openBag();

		// 16 clubs by distance, then the footer; 220 m = 241 yd, the average (150 + 170) / 2 = 175 yd
		assertEquals(17, list.getCount());
		assertEquals("Driver 241 yd Average 175 yd", text(row(0), R.id.club_title) + " "
				+ text(row(0), R.id.club_distance) + " " + text(row(0), R.id.average));
		assertEquals("3 Wood 219 yd", text(row(1), R.id.club_title) + " " + text(row(1), R.id.club_distance));
		// 3 Wood has no shots, so its average view is hidden rather than left empty.
		assertEquals(View.GONE, row(1).findViewById(R.id.average).getVisibility());
	}

	@Test
	public void aVersionOneDatabaseIsUpgradedWithTheDefaultClubs() throws Exception {
		// players without the assigned column and the first clubs table, as version 1 stored them
		PlayersTest.endProcess();
		File file = app.getDatabasePath(DBHelper.DATABASE_NAME);
		SQLiteDatabase.deleteDatabase(file);
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Drops the assigned column by cutting exactly ", <column> INTEGER" out of the current
		// create statement, so that text must appear in it in that form.
		old.execSQL(DBHelper.CREATE_PLAYERS_TABLE_STATEMENT.replace(", " + DBHelper.PLAYERS_ASSIGNED_COLUMN + " INTEGER", ""));
		old.execSQL("CREATE TABLE " + DBHelper.GOLF_CLUBS_TABLE + " (_id INTEGER PRIMARY KEY)");
		// Marking the file as version 1 makes DBHelper's upgrade run when the application opens it
		// again.
		old.setVersion(1);
		old.close();
		// Runs onCreate again after endProcess, so the application opens the file that was just
		// replaced.
		app.onCreate();
		openBag();
		// 16 default clubs plus the footer, as in the fresh database, which shows the upgrade
		// added the clubs.
		assertEquals(17, list.getCount());
	}

	@Test
	public void clubDetailsShowShotsAndSaveUseAverageAtOnce() throws Exception {
		Club driver = club(R.string.driver);
		shot(driver, 150);
		Shot last = shot(driver, 170);
		openBag();
		tap(list, 1);
		// Row 1 is 3 Wood, which has no shots, so the use-average panel is hidden.
		assertEquals(View.GONE, bag.findViewById(R.id.panelUseAverage).getVisibility());
		bag.findViewById(R.id.my_bag_screen_home_btn).performClick();

		tap(list, 0);
		assertEquals("Driver", text(R.id.my_bag_details_club_title));
		// 220 is the Driver's stored distance; no unit preference is set in this test, so it is
		// shown in metres.
		assertEquals("220", text(R.id.my_bag_details_curr_distance_label));
		// The average of the two shots: (150 + 170) / 2 = 160 m.
		assertEquals("Use average: 160 m", text(R.id.textViewUseAverage));
		ListView shots = (ListView) bag.findViewById(R.id.listViewClubShots);
		assertEquals(2, shots.getCount());
		// Row 0 is the later shot, so the shots are listed newest first.
		tap(shots, 0);
		Intent view = shadowOf(bag).getNextStartedActivity();
		assertEquals(ShotViewActivity.class.getName(), view.getComponent().getClassName());
		assertEquals(last.getId(), view.getLongExtra("shotId", -1));
		// 4 is the same value that shot() passes as the Shot constructor's third argument.
		assertEquals(4, view.getLongExtra("courseId", -1));

		bag.findViewById(R.id.toggleButtonUseAverage).performClick();
		// The club is read back from the service without any save press, so the toggle is stored
		// as soon as it is clicked.
		assertTrue(club(R.string.driver).isUseAverage());
		assertEquals("160", text(R.id.my_bag_details_curr_distance_label));
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		// With use average on, the details screen in edit mode hides the plus button.
		assertEquals(View.INVISIBLE, bag.findViewById(R.id.my_bag_details_plus_btn).getVisibility());
	}

	@Test
	public void modifiesTitlePictureAndDistance() throws Exception {
		openBag();
		tap(list, 7);
		assertEquals("5 Iron", text(R.id.my_bag_details_club_title));
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		assertEquals("Done", text(R.id.my_bags_screen_organize_title));
		press(R.id.my_bag_details_choose_next);
		press(R.id.my_bag_details_plus_btn);
		press(R.id.my_bag_details_minus_btn);
		press(R.id.my_bag_details_minus_btn);
		// The 5 Iron starts at 150: plus takes it to 151 and two minus presses take it to 149.
		assertEquals("149", text(R.id.my_bag_details_curr_distance_label));
		// held: a step at once, then one each 100 ms, and one as it is let go
		longPress(R.id.my_bag_details_plus_btn, 152, MotionEvent.ACTION_UP);
		int distance = Integer.parseInt(text(R.id.my_bag_details_curr_distance_label));
		// The loop stops once 152 is shown and the release adds one more step, so the value is at
		// least 153; repeats that are already due can push it higher.
		assertTrue(distance >= 153);
		// a held press that is cancelled stops there
		longPress(R.id.my_bag_details_plus_btn, distance + 2, MotionEvent.ACTION_CANCEL);
		assertStays((TextView) bag.findViewById(R.id.my_bag_details_curr_distance_label));
		// Read again after the cancel, because the saved distance is checked against this value.
		distance = Integer.parseInt(text(R.id.my_bag_details_curr_distance_label));
		((TextView) bag.findViewById(R.id.my_bag_details_club_title)).setText("Iron 5x");
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		// The club is found under its new name, which shows that the save also stored the title.
		Club club = club("Iron 5x");
		// The result of the one choose-next press made above.
		assertEquals(R.drawable.wedge_up, club.getImageResId());
		assertEquals(distance, club.getDistance());
		assertTrue(club.isActive());
		assertEquals("Organize", text(R.id.my_bags_screen_organize_title));

		// the title alone: the picture stays the club's own
		tap(list, 4);
		bag.findViewById(R.id.my_bag_details_club_title).performClick();
		((TextView) bag.findViewById(R.id.my_bag_details_club_title)).setText("");
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		// The empty title is refused with a toast and the screen stays in edit mode, so the save
		// below works on the same club.
		assertEquals(app.getString(R.string.empty_club_title), ShadowToast.getTextOfLatestToast());
		((TextView) bag.findViewById(R.id.my_bag_details_club_title)).setText("Wood 7");
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		// Only the title changed, so the club keeps the up variant of its own picture.
		assertEquals(R.drawable.wood_up, club("Wood 7").getImageResId());

		// a press still held when the screen closes stops too
		tap(list, 0);
		// Edit mode has to be on before the plus button responds to a hold.
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		holdWhileClosing(bag.findViewById(R.id.my_bag_details_plus_btn),
				(TextView) bag.findViewById(R.id.my_bag_details_curr_distance_label));
	}

	@Test
	public void addsClubWithDriverPictureAndOwnUseAverage() throws Exception {
		shot(club(R.string.driver), 150);
		openBag();
		tap(list, 0);
		// Turns use average on for the Driver only; the new club below must not take on this
		// setting.
		bag.findViewById(R.id.toggleButtonUseAverage).performClick();
		bag.findViewById(R.id.my_bag_screen_home_btn).performClick();

		// The last row is the footer, which opens an empty details screen for a new club.
		tap(list, list.getCount() - 1);
		// A new club starts at 100.
		assertEquals("100", text(R.id.my_bag_details_curr_distance_label));
		ImageView picture = (ImageView) bag.findViewById(R.id.my_bag_details_club_image);
		assertEquals(R.drawable.driver, shadowOf(picture.getDrawable()).getCreatedFromResId());
		((TextView) bag.findViewById(R.id.my_bag_details_club_title)).setText("Hybrid");
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		Club club = club("Hybrid");
		assertEquals(100, club.getDistance());
		assertEquals(R.drawable.driver_up, club.getImageResId());
		assertFalse(club.isUseAverage());
		// The 17 rows from before plus the new club.
		assertEquals(18, list.getCount());
	}

	@Test
	public void deletesClubWithItsShots() throws Exception {
		Club wood = club(R.string.wood_3);
		shot(wood, 190);
		openBag();
		// Long-presses row 1 (3 Wood) and picks the first context item, which opens the delete
		// confirmation.
		contextMenu(list, 1, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("This club will be deleted.", shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main Looper lets the list refresh after the delete.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("5 Wood", text(row(1), R.id.club_title));
		assertNull(club(R.string.wood_3));
		// The club's id is still queried after the delete, and it returns no shots.
		assertEquals(0, service.getShots(wood.getId(), app).size());

		// a club deleted while organizing leaves the organize list in place
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		// The organize list is laid out only after the Looper runs, and contextMenu needs its
		// child views.
		shadowOf(Looper.getMainLooper()).idle();
		contextMenu(list, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(club(R.string.wood_5));
		// The list has a footer, so its adapter is a HeaderViewListAdapter and the organize
		// adapter has to be unwrapped.
		assertTrue(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof BagsOrganizingListAdapter);
	}

	@Test
	public void organizesActiveFlagAndDistances() throws Exception {
		openBag();
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		organizeRow(0).findViewById(R.id.club_radio_button).performClick();
		// Together with the home button below, this one plus press leaves 3 Wood at 200; the
		// single minus press further down brings it to 199.
		press(organizeRow(1).findViewById(R.id.my_bag_plus_btn));
		// The home button stores the organize edits, which the two checks below read back from the
		// service.
		bag.findViewById(R.id.my_bag_screen_home_btn).performClick();
		assertTrue(club(R.string.driver).isActive());
		assertEquals(200, club(R.string.wood_3).getDistance());

		// edits made before a club is added from the organize list are kept
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		organizeRow(0).findViewById(R.id.club_radio_button).performClick();
		press(organizeRow(1).findViewById(R.id.my_bag_minus_btn));
		// Adds a club from the footer while the radio and minus edits are still unsaved.
		tap(list, list.getCount() - 1);
		((TextView) bag.findViewById(R.id.my_bag_details_club_title)).setText("Putter");
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		// Saving the new club returns to the organize list, still in its Done state.
		assertEquals("Done", text(R.id.my_bags_screen_organize_title));
		assertEquals(18, list.getCount());
		// Leaving organize stores the edits made before the add.
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		assertFalse(club(R.string.driver).isActive());
		assertEquals(199, club(R.string.wood_3).getDistance());
		// The Driver is now inactive, so 3 Wood is the first row.
		assertEquals("3 Wood", text(row(0), R.id.club_title));

		// back in the club list, a modified club returns to the club list
		tap(list, 0);
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		assertEquals("Organize", text(R.id.my_bags_screen_organize_title));
		// The list adapter is no longer the organize adapter, so the screen is back in the plain
		// club list.
		assertFalse(((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() instanceof BagsOrganizingListAdapter);

		// a plus still held in the organize list when the screen closes stops too
		bag.findViewById(R.id.my_bag_organize_btn).performClick();
		View row = organizeRow(1);
		holdWhileClosing(row.findViewById(R.id.my_bag_plus_btn), (TextView) row.findViewById(R.id.my_bag_organize_dist_label));
	}

	private void openBag() {
		// Host.start and Host.runServices wrap building the welcome screen.
		Host.start();
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		Host.runServices();
		welcome.findViewById(R.id.home_screen_my_bag_label).performClick();
		// Builds the bag screen from the intent the welcome screen started, so it gets the same
		// extras as a real launch.
		bagScreen = Robolectric.buildActivity(MyBagActivity.class, shadowOf(welcome).getNextStartedActivity()).setup();
		bag = bagScreen.get();
		list = (ListView) bag.findViewById(R.id.my_bags_screen_list_view);
	}

	private Club club(String name) {
		// A linear search over the clubs; it returns the first match if names repeat and null if
		// none match.
		for (Club club : service.getClubs(app, false)) {
			if (club.getName().equals(name)) {
				return club;
			}
		}
		return null;
	}

	private Club club(int name) {
		return club(app.getString(name));
	}

	/** A shot tracked with the club a minute after the last one, the given metres long. */
	private Shot shot(Club club, int metres) {
		Shot shot = new Shot(new XYPoint(49.0, 2.0), 1, 4, 0);
		// Moves the rest point north by metres / 111200 degrees of latitude, so the shot's length
		// is close to the given metres; 150 gives about 0.00135 degrees.
		shot.setRestPoint(new XYPoint(49.0 + metres / 111200.0, 2.0));
		shot.setClub(club);
		shot.setDate(new Date(shotTime += 60000));
		service.saveShot(shot, app);
		return shot;
	}

	private View row(int position) {
		// Builds a new view from the adapter with no view to reuse, so it works for rows off
		// screen but is not the view the list shows.
		return list.getAdapter().getView(position, null, list);
	}

	private View organizeRow(int position) {
		shadowOf(Looper.getMainLooper()).idle();
		// Returns the live child for the position, allowing for scroll; this is null if the row is
		// not laid out.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void tap(ListView list, int position) {
		// Passes the visible child, so the position must be on screen.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		// Runs work posted by the click, such as the move to the details screen.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the row and picks the context menu's item. */
	private static void contextMenu(ListView list, int position, int item) {
		list.getChildAt(position - list.getFirstVisiblePosition()).performLongClick();
		// In these tests the context menu shows as an alert dialog, and its items are that
		// dialog's list rows.
		ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
		items.performItemClick(items.getChildAt(item), item, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void press(int id) {
		press(bag.findViewById(id));
	}

	private static void press(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The up event comes 50 ms after the down event, so the pair counts as one short press and
		// one step.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/**
	 * Holds the button past the long-press time until the distance shown reaches the value (5 s at
	 * most), then ends the press with the given action.
	 */
	private void longPress(int id, int distance, int end) throws InterruptedException {
		View view = bag.findViewById(id);
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// Advancing the Looper clock by one second passes the long-press time, so the button
		// starts repeating.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Checks at most 50 times at 100 ms apart, which is where the 5 s limit comes from.
		for (int i = 0; i < 50 && Integer.parseInt(text(R.id.my_bag_details_curr_distance_label)) < distance; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Uses the same down time as the first event, so both are read as one gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), end, 1, 1, 0));
	}

	/** Holds the button past the long-press time, then closes the screen. */
	private void holdWhileClosing(View button, TextView distance) throws InterruptedException {
		long now = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// Closes the screen while the finger is still down; no up or cancel event is ever sent.
		bagScreen.pause().stop().destroy();
		assertStays(distance);
	}

	/** The distance shown stays the same while 300 ms pass. */
	private static void assertStays(TextView distance) throws InterruptedException {
		// The first wait lets any step that is already due land before the value is read.
		Thread.sleep(150);
		shadowOf(Looper.getMainLooper()).idle();
		String shown = distance.getText().toString();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, distance.getText().toString());
	}

	private String text(int id) {
		// Searches the whole window, so it finds views outside the list as well.
		return text(bag.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
