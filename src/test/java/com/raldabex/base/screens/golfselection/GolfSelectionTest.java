/*
 * Tests the course selection screen against a DataServer started for the class: the country list
 * with letter headers, the Japanese layout, downloading a country's courses, nearby courses and
 * favourites. The public helpers are shared with other tests. openHome starts the host and home
 * screen after adding an observer for the country list, and startRound waits for that observer
 * before clicking start round. setPosition, click, names and waitFor drive and read the screen.
 * Downloads run on background threads, so every check that depends on them loops in waitFor, which
 * idles the main looper between short sleeps.
 */
package com.raldabex.base.screens.golfselection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldabex.base.Host;
import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.model.Country;
import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.NearestGolfCourse;
import com.raldabex.base.model.hole.FavouriteGame;
import com.raldabex.base.screens.details.DetailsScreenNewDesign;
import com.raldabex.base.screens.welcome.WelcomeScreen;

import stubs.server.DataServer;

/**
 * Choosing a course from the home screen's "start round", against the data-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class GolfSelectionTest {

	@BeforeClass
	public static void startServer() throws Exception {
		DataServer.start();
	}

	@AfterClass
	public static void stopServer() {
		DataServer.stop();
	}

	@Test
	public void countryListHasLetterHeadersStatesAndALetterBar() throws Exception {
		GolfSelectionScreen screen = startRound(openHome());
		ListView list = (ListView) screen.findViewById(R.id.golf_list);
		// A letter header comes before each group of countries, so Scotland and Switzerland share
		// one S header.
		List<String> countries = Arrays.asList("B", "Belgium", "E", "England", "F", "France", "I", "Ireland", "J",
				"Japan", "S", "Scotland", "Switzerland", "W", "Wales");
		waitFor(() -> names(list).equals(countries));
		// waitFor gives up silently after its limit, so the list is asserted again to fail if it
		// never arrived.
		assertEquals(countries, names(list));

		// a letter header is no country
		Dialog shown = ShadowDialog.getLatestDialog();
		click(list, 0);
		// The same latest dialog, and the same list below, prove that clicking the header at
		// position 0 opened and changed nothing.
		assertSame(shown, ShadowDialog.getLatestDialog());
		assertEquals(countries, names(list));

		// a finger dragged down the letter bar to F selects France's header
		AlphabetView bar = (AlphabetView) screen.findViewById(R.id.alphabet_bar);
		// The bar is drawn once onto a bitmap of its own size before it is touched; the touch loop
		// below relies on that drawing.
		bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
		// The first event is ACTION_DOWN at the top, and each later one moves down one pixel at
		// the horizontal centre, until the bar reports F or its bottom is reached.
		for (int y = 0; y < bar.getHeight() && !"F".equals(bar.getClickedLetter()); y++) {
			bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					bar.getWidth() / 2f, y, 0));
		}
		// The F header sits at index 4 of the list and must become the selected position.
		assertEquals(countries.indexOf("F"), list.getSelectedItemPosition());

		// England holds only Bedfordshire; return goes back to the countries in the same ListView,
		// which is why the same list is read again.
		click(list, countries.indexOf("England"));
		assertEquals(Arrays.asList("B", "Bedfordshire"), names(list));
		screen.findViewById(R.id.golf_selection_screen_rtrn_btn).performClick();
		assertEquals(countries, names(list));
	}

	@Test
	@Config(qualifiers = "ja-rJP")
	public void japaneseListsJapanFirstAndItsPrefecturesByRegion() throws Exception {
		GolfSelectionScreen screen = startRound(openHome());
		ListView list = (ListView) screen.findViewById(R.id.golf_list);
		waitFor(() -> names(list).contains("日本"));
		// Japan first, no letter headers
		assertEquals("日本", names(list).get(0));
		// Without letter headers, the list holds just the eight country names.
		assertEquals(8, names(list).size());

		click(list, 0);
		// Two region headers from string resources, each followed by its prefectures: one under
		// the first region and three under the second.
		List<String> prefectures = Arrays.asList(screen.getString(R.string.japan_hokkaidou), "北海道",
				screen.getString(R.string.japan_tohoku), "青森県", "岩手県", "宮城県");
		assertEquals(prefectures, names(list));
		// a region header is no prefecture
		click(list, 2);
		assertEquals(prefectures, names(list));

		// only the courses that have a Japanese name, in the server's order
		click(list, 1);
		waitFor(() -> names(list).equals(Arrays.asList("札幌", "ニセコ")));
		assertEquals(Arrays.asList("札幌", "ニセコ"), names(list));
	}

	@Test
	public void pickingACountryDownloadsItsCoursesWhichTheSearchFiltersAndUpdateRefreshes() throws Exception {
		GolfSelectionScreen screen = startRound(openHome());
		RaldabexApplication app = (RaldabexApplication) screen.getApplication();
		ListView list = (ListView) screen.findViewById(R.id.golf_list);
		waitFor(() -> names(list).contains("Belgium"));
		Dialog before = ShadowDialog.getLatestDialog();
		click(list, names(list).indexOf("Belgium"));
		// The dialog shown before the click is passed on, so only a newer one counts; its message
		// is the count, the added string, then the new course names one per line.
		assertEquals("1 " + app.getString(R.string.added) + "\n\nRoyal Waterloo\n", resultAfter(before));
		// Courses are grouped under letters too, and a name that does not start with a letter goes
		// under # at the end.
		assertEquals(Arrays.asList("B", "Bercuit", "R", "Rigenée", "Royal Antwerp", "Royal Waterloo", "#", "7 Fontaines"),
				names(list));

		((EditText) screen.findViewById(R.id.editTextSearch)).setText("roy");
		// Typing "roy" must leave only the two Royal courses whatever the case; the filtered list
		// arrives later, hence the wait.
		waitFor(() -> names(list).size() == 2);
		assertEquals(Arrays.asList("Royal Antwerp", "Royal Waterloo"), names(list));

		// the same data again: nothing new
		before = ShadowDialog.getLatestDialog();
		screen.findViewById(R.id.golf_selection_screen_update_btn).performClick();
		// An update against unchanged server data shows data_updated followed by a full stop
		// instead of a count.
		assertEquals(app.getString(R.string.data_updated) + ".", resultAfter(before));
	}

	@Test
	public void nearbyListsCoursesByDistanceAndAMapMarkerOpensItsCourse() throws Exception {
		WelcomeScreen home = openHome();
		RaldabexApplication app = (RaldabexApplication) home.getApplication();
		// Country 10's courses are downloaded before the position is set, so the nearby list has
		// courses to measure.
		app.getRaldabexService().updateCourses(app, 10, false);
		setPosition(home, 52.66, -7.26);
		GolfSelectionScreen screen = startRound(home);
		ListView list = (ListView) screen.findViewById(R.id.golf_list);

		View tabs = screen.findViewById(R.id.golf_selection_screen_top_bar);
		// A touch at one sixth of the top bar's width lands in the left of its three tabs, the
		// nearby list.
		tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tabs.getWidth() / 6f,
				tabs.getHeight() / 2f, 0));
		// The list is ready once it has items and the first one is a NearestGolfCourse rather than
		// a country.
		waitFor(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof NearestGolfCourse);
		assertEquals(Arrays.asList("Glenmore", "Carrick"), names(list).subList(0, 2));
		// Each distance must be no greater than the next, so the list is in ascending order.
		for (int i = 1; i < list.getCount(); i++) {
			assertTrue(((NearestGolfCourse) list.getItemAtPosition(i - 1)).getDistance()
					<= ((NearestGolfCourse) list.getItemAtPosition(i)).getDistance());
		}

		// Glenmore's marker: course id 65601 does not fit in 16 bits
		screen.findViewById(R.id.plan).performClick();
		NearestMapView map = (NearestMapView) screen.findViewById(R.id.nearest_map);
		// The link ends in one number holding country 10 in the upper 32 bits and the course in
		// the lower 32: (10 << 32) + 65601 = 42949738561, after which the selected course must
		// have id 65601.
		shadowOf(map).getWebViewClient().shouldOverrideUrlLoading(map, "http://www.golfmap.example/map/" + ((10L << 32) + 65601));
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailsScreenNewDesign.class.getName(), details.getComponent().getClassName());
		assertEquals(65601, app.getRaldabexData().getSelectedGolfCourse().getId());
		// nine holes: the lite edition plays them once without asking
		assertEquals(2, app.getRaldabexData().getCurrentGameType());

		// the centre tab brings back the countries with their letter bar
		tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, tabs.getWidth() / 2f,
				tabs.getHeight() / 2f, 0));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.alphabet_bar).getVisibility());
	}

	@Test
	public void favouritesTabListsTheFavourites() throws Exception {
		WelcomeScreen home = openHome();
		RaldabexApplication app = (RaldabexApplication) home.getApplication();
		app.getRaldabexService().updateCourses(app, 10, false);
		// favourites kept by an earlier round
		Files.write(new File(app.getDataStoragePath(), "favourites.txt").toPath(), ("<favourites>"
				+ "<favourite><data countryId=\"10\" courseId=\"65601\" courseName=\"Glenmore\"/></favourite>"
				+ "<favourite><data countryId=\"10\" courseId=\"1002\" courseName=\"Carrick\"/></favourite>"
				+ "</favourites>").getBytes(StandardCharsets.UTF_8));
		GolfSelectionScreen screen = startRound(home);
		ListView list = (ListView) screen.findViewById(R.id.golf_list);
		// With favourites stored, the list is read at once with no wait, sorted under letter
		// headers.
		assertEquals(Arrays.asList("C", "Carrick", "G", "Glenmore"), names(list));

		// a letter header is no course
		Dialog shown = ShadowDialog.getLatestDialog();
		// Position 2 is the G header and position 3 is Glenmore.
		click(list, 2);
		assertSame(shown, ShadowDialog.getLatestDialog());

		click(list, 3);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(DetailsScreenNewDesign.class.getName(), details.getComponent().getClassName());
		assertEquals(65601, app.getRaldabexData().getSelectedGolfCourse().getId());
	}

	/** Set when the country list fetched at the app's start has arrived. */
	private static final AtomicBoolean countriesFetched = new AtomicBoolean();

	/** The home screen as the launcher opens it. */
	public static WelcomeScreen openHome() {
		Host.start();
		// the service outlives a test's application: its list may still be the last test's
		countriesFetched.set(false);
		((RaldabexApplication) RuntimeEnvironment.getApplication()).getRaldabexService()
				.addCountriesObserver((observable, change) -> countriesFetched.set(true));
		// The flag is cleared and the observer added before the home screen is built, so the fetch
		// cannot complete unobserved or be mistaken for an earlier one.
		WelcomeScreen home = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		Host.runServices();
		return home;
	}

	/** "Start round", once the application's own start-up fetch has stored the country list. */
	public static GolfSelectionScreen startRound(WelcomeScreen home) throws InterruptedException {
		// If the fetch never arrives, waitFor returns after its limit and the click goes ahead
		// anyway.
		waitFor(countriesFetched::get);
		home.findViewById(R.id.home_screen_start_round_label).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(GolfSelectionScreen.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(GolfSelectionScreen.class, next).setup().get();
	}

	/** The device's position, as its location providers report it. */
	public static void setPosition(Activity activity, double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(10);
		fix.setTime(System.currentTimeMillis());
		// The fix, with its accuracy and current time, goes through the location manager's shadow
		// to every listener of the GPS provider.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// the Skyhook service reports every 5 s
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	/** The message of the update result dialog shown after the given one. */
	private static String resultAfter(Dialog before) throws InterruptedException {
		// The newest dialog must be a different one, be showing and contain a message view, so a
		// dialog without a message view is not taken as the result.
		waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
		// Fails here if the wait ran out without a new dialog appearing.
		assertNotSame(before, ShadowDialog.getLatestDialog());
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	public static void click(ListView list, int position) {
		// The click goes through the list's item-click listener with a null view, and the looper
		// is idled so posted work runs before the caller reads the list.
		list.performItemClick(null, position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		// A list without an adapter gives an empty list rather than an exception.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof NearestGolfCourse) {
				// Nearby entries are unwrapped to their course, so all three kinds of list read as
				// plain names.
				item = ((NearestGolfCourse) item).getGolfCourse();
			}
			// Whatever is neither a country nor a course is cast to a favourite; letter headers
			// come out as names too, so they must be one of these three item types.
			names.add(item instanceof Country ? ((Country) item).getName() : item instanceof GolfCourse
					? ((GolfCourse) item).getName() : ((FavouriteGame) item).getCourseName());
		}
		return names;
	}

	/** Runs the main looper while the app's background work goes on, for up to 10 s. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// 400 tries of 25 ms make the 10 s limit; the loop ends as soon as done is true and never
		// fails by itself.
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
