/*
 * Tests the course details screen reached from the home screen through France and Ableiges, using
 * the list helpers and wait loop shared from GolfSelectionTest, with a DataServer running for the
 * class. openAbleiges has the application's service download country 1's courses first. It then
 * walks the selection list by name and builds the details screen from the intent that the click
 * started. The tests read the screen's texts by view id and check the intents, services and
 * favourites file its buttons produce.
 */
package com.raldabex.base.screens.details;

import static com.raldabex.base.screens.golfselection.GolfSelectionTest.click;
import static com.raldabex.base.screens.golfselection.GolfSelectionTest.names;
import static com.raldabex.base.screens.golfselection.GolfSelectionTest.openHome;
import static com.raldabex.base.screens.golfselection.GolfSelectionTest.setPosition;
import static com.raldabex.base.screens.golfselection.GolfSelectionTest.startRound;
import static com.raldabex.base.screens.golfselection.GolfSelectionTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.screens.golfselection.GolfSelectionScreen;
import com.raldabex.base.screens.players.AssignPlayerScreen;
import com.raldabex.base.screens.welcome.WelcomeScreen;
import com.raldabex.base.service.MapLocalService;

import stubs.server.DataServer;

/**
 * The details of a course picked from France's list, downloaded from the data-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once before the class's first test and stopped after its last, so both tests
		// share one server.
		DataServer.start();
	}

	@AfterClass
	public static void stopServer() {
		DataServer.stop();
	}

	@Test
	public void showsTheCourseAndItsActionsLeadOn() throws Exception {
		WelcomeScreen home = openHome();
		DetailsScreenNewDesign details = openAbleiges(home);
		// eighteen holes
		assertEquals(1, app(details).getRaldabexData().getCurrentGameType());
		assertEquals("Ableiges (Etangs )", text(details, R.id.golf_details));
		assertEquals("Chaussee Jules Cesar, 95450, Ableiges ", text(details, R.id.btngolf_details));
		assertEquals("+33130279700", text(details, R.id.btnPhone));
		assertEquals("http://www.ableiges-golf.com/", text(details, R.id.btnWeb));
		assertEquals("Ouvert Tous les jours  ", text(details, R.id.btnClock));
		assertEquals("42-67\u0432\u201a\u00ac", text(details, R.id.btnCash));
		// the course's map is fetched meanwhile
		Intent map = shadowOf(details).getNextStartedService();
		assertEquals(MapLocalService.class.getName(), map.getComponent().getClassName());
		assertTrue(map.getBooleanExtra("com.raldabex.base.screens.details.DownloadMap", false));

		// The phone and web buttons must start DIAL and VIEW intents built from the same texts
		// they show.
		details.findViewById(R.id.btnPhone).performClick();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:+33130279700", dial.getDataString());
		details.findViewById(R.id.btnWeb).performClick();
		Intent web = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.ableiges-golf.com/", web.getDataString());

		// the route needs the device's position
		details.findViewById(R.id.btngolf_details).performClick();
		// Without a fix the address button only toasts no_gps_cover and starts nothing.
		assertEquals(details.getString(R.string.no_gps_cover), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(details).getNextStartedActivity());
		// setPosition simulates a GPS fix and advances the looper, so the screen has the position
		// before the second click.
		setPosition(details, 49.05, 2.0);
		details.findViewById(R.id.btngolf_details).performClick();
		Intent route = shadowOf(details).getNextStartedActivity();
		assertEquals(AddressRoute.class.getName(), route.getComponent().getClassName());
		// The route screen is built from the started intent only to check its title.
		AddressRoute routeScreen = Robolectric.buildActivity(AddressRoute.class, route).setup().get();
		assertEquals(details.getString(R.string.route), ((TextView) routeScreen.findViewById(R.id.address_route_title)).getText().toString());

		// Go must start AssignPlayerScreen and finish the details screen.
		details.findViewById(R.id.details_screen_go_btn).performClick();
		assertEquals(AssignPlayerScreen.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
		assertTrue(details.isFinishing());
	}

	@Test
	public void favouriteOnAndOffIsKeptInFavouritesTxt() throws Exception {
		DetailsScreenNewDesign details = openAbleiges(openHome());
		// The file lives in the application's data storage path; the course is stored with a
		// courseId attribute of 4.
		File favourites = new File(app(details).getDataStoragePath(), "favourites.txt");
		assertEquals(details.getString(R.string.off), text(details, R.id.btnFavorite));
		details.findViewById(R.id.btnFavorite).performClick();
		assertEquals(details.getString(R.string.on), text(details, R.id.btnFavorite));
		assertTrue(new String(Files.readAllBytes(favourites.toPath()), "UTF-8").contains("courseId=\"4\""));

		// opened again, the screen reads it back
		details = Robolectric.buildActivity(DetailsScreenNewDesign.class, new Intent(details, DetailsScreenNewDesign.class))
				.setup().get();
		assertEquals(details.getString(R.string.on), text(details, R.id.btnFavorite));
		details.findViewById(R.id.btnFavorite).performClick();
		assertEquals(details.getString(R.string.off), text(details, R.id.btnFavorite));
		// Switching it off removes the course's entry from the file.
		assertFalse(new String(Files.readAllBytes(favourites.toPath()), "UTF-8").contains("courseId=\"4\""));

		// Return lists France's courses again; their distances are looked up without a fix
		List<Throwable> crashes = new ArrayList<Throwable>();
		// Crashes on other threads reach the default handler, which collects them here, so a
		// failure in the background lookups fails the test instead of being lost.
		Thread.setDefaultUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
		details.findViewById(R.id.golf_selection_screen_rtrn_btn).performClick();
		GolfSelectionScreen selection = Robolectric.buildActivity(GolfSelectionScreen.class,
				shadowOf(details).getNextStartedActivity()).setup().get();
		ListView list = (ListView) selection.findViewById(R.id.golf_list);
		waitFor(() -> names(list).contains("Ableiges (Etangs )"));
		// The looper is run four times, 250 ms apart, so the distance lookups have about a second
		// to fail before the crash list is checked.
		for (int i = 0; i < 4; i++) {
			Thread.sleep(250);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Comparing with an empty list prints any collected crashes when the check fails.
		assertEquals(new ArrayList<Throwable>(), crashes);
	}

	/** France's courses are on the device; start round, France, Ableiges. */
	private static DetailsScreenNewDesign openAbleiges(WelcomeScreen home) throws InterruptedException {
		RaldabexApplication app = app(home);
		// Country 1's courses are downloaded first, so France's courses are already stored when
		// the list is opened.
		app.getRaldabexService().updateCourses(app, 1, false);
		GolfSelectionScreen selection = startRound(home);
		ListView list = (ListView) selection.findViewById(R.id.golf_list);
		waitFor(() -> names(list).contains("France"));
		// Items are clicked by the index of their name, since letter headers shift the positions.
		click(list, names(list).indexOf("France"));
		waitFor(() -> names(list).contains("Ableiges (Etangs )"));
		click(list, names(list).indexOf("Ableiges (Etangs )"));
		Intent next = shadowOf(selection).getNextStartedActivity();
		assertEquals(DetailsScreenNewDesign.class.getName(), next.getComponent().getClassName());
		// The details screen is built from the intent the click started, so it receives that
		// intent's extras.
		return Robolectric.buildActivity(DetailsScreenNewDesign.class, next).setup().get();
	}

	private static RaldabexApplication app(android.app.Activity activity) {
		// Every screen here runs in one RaldabexApplication, so the cast gives the shared data and
		// service.
		return (RaldabexApplication) activity.getApplication();
	}

	private static String text(DetailsScreenNewDesign details, int id) {
		// Both plain texts and button labels are read as TextView, so this serves any id on the
		// screen.
		return ((TextView) details.findViewById(id)).getText().toString();
	}
}
