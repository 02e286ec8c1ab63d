/*
 * Chains the steps that start a round, each handing its result to the next. open brings up the
 * data server and host services and clears state the process keeps. selectCourse loads and fills a
 * course and returns its details screen, which go clicks through to player assignment, returning
 * the intent that map builds into the game screen. Between steps, Host.runServices and waitFor let
 * service work and the main looper catch up, and start runs the whole chain in order.
 */
package com.raldabex.base;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ImageView;

import com.raldabex.base.model.GolfCourse;
import com.raldabex.base.model.GolfPlayer;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.screens.details.DetailsScreenNewDesign;
import com.raldabex.base.screens.mapview.MapImageView;
import com.raldabex.base.screens.mapview.MapViewActivity;
import com.raldabex.base.screens.players.AssignPlayerScreen;
import com.raldabex.base.screens.scorecard.ScoreCardController;
import com.raldabex.base.screens.welcome.WelcomeScreen;
import com.raldabex.base.service.RaldabexService;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.server.DataServer;

/**
 * Starts a round the way the app starts one, against the data-server stand-in: home screen, the
 * course picked and filled as GolfSelectionScreen does, its details screen (score system, map
 * download), players assigned through AssignPlayerScreen, Go, and the game screen built from the
 * intent Go started.
 */
public final class Rounds {

	private Rounds() {
	}

	/** Starts the stand-in and the services and opens the home screen as the launcher does. */
	public static void open() throws Exception {
		// The server comes up before the host services, so the prefetch below can reach it.
		DataServer.start();
		Host.start();
		// the application's start-up fetch of the country list may have run before the stand-in was up
		app().getRaldabexService().prefetchCountries(app());
		// The service with its database and the card's current player live as long as the
		// process: start from a fresh process's state, with no players left assigned.
		app().getRaldabexData().getSelectedPlayers().clear();
		app().getRaldabexService().updatePlayersAssignedId(app());
		new ScoreCardController(app()).setPlayerIndex(0);
		Robolectric.buildActivity(WelcomeScreen.class).setup();
		Host.runServices();
	}

	/** Stores a man on yellow tees with this index, as EditPlayerScreen's OK does. */
	public static GolfPlayer player(String name, float index) {
		GolfPlayer player = new GolfPlayer();
		player.setName(name);
		player.setIndex(index);
		player.setSex(1);
		player.setGolfDepart(2);
		// createPlayer's returned id is set on the player, which go later hands to
		// AssignPlayerScreen as a result extra.
		player.setId(app().getRaldabexService().createPlayer(player, app()));
		return player;
	}

	/** Downloads the country's courses and picks one as GolfSelectionScreen does; returns its details screen. */
	public static DetailsScreenNewDesign selectCourse(long countryId, long courseId) throws Exception {
		RaldabexService service = app().getRaldabexService();
		RaldabexData data = app().getRaldabexData();
		// the country comes with the application's own start-up fetch of the country list
		for (int i = 0; i < 200 && service.findCountryById(countryId) == null; i++) {
			Thread.sleep(50);
		}
		data.setSelectedCountry(service.findCountryById(countryId));
		service.updateCourses(app(), countryId, true);
		GolfCourse course = service.findGolfCourseById(courseId, countryId);
		service.fillCourseDetails(app(), course);
		data.setSelectedGolfCourse(course);
		int holes = course.getHoles().size();
		// Game type from the hole count: 18 holes give 1, 9 give 2, 6 give 6, and any other count
		// gives 4.
		data.setCurrentGameType(holes == 18 ? 1 : holes == 9 ? 2 : holes == 6 ? 6 : 4);
		DetailsScreenNewDesign details = Robolectric.buildActivity(DetailsScreenNewDesign.class).setup().get();
		Host.runServices();
		return details;
	}

	/** Details Go, each player added through AssignPlayerScreen's footer, then Go; returns the game screen's intent. */
	public static Intent go(DetailsScreenNewDesign details, GolfPlayer... players) {
		// Clicks only record the started intent in the shadow; the test builds the next screen
		// from that recorded intent itself.
		details.findViewById(R.id.details_screen_go_btn).performClick();
		AssignPlayerScreen assign = Robolectric
				.buildActivity(AssignPlayerScreen.class, shadowOf(details).getNextStartedActivity()).setup().get();
		for (GolfPlayer player : players) {
			assign.findViewById(R.id.assign_players_screen_footer_view).performClick();
			// Feeds the player back as if the activity the footer started had returned RESULT_OK
			// with it.
			shadowOf(assign).receiveResult(shadowOf(assign).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra(AssignPlayerScreen.GOLF_PLAYER_KEY, player));
		}
		assign.findViewById(R.id.players_screen_go_btn).performClick();
		Intent next = shadowOf(assign).getNextStartedActivity();
		if (next == null) {
			// a course with a bad map: its status dialog leads to the score-card-only screen
			Dialog dialog = ShadowDialog.getLatestDialog();
			((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Idles so the button's handler runs and starts its activity before the shadow is
			// asked again.
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(assign).getNextStartedActivity();
		}
		return next;
	}

	/** Builds the map from Go's intent and waits until it shows the hole; the first-visit user guide is left unopened. */
	public static MapViewActivity map(Intent intent) throws Exception {
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, intent).setup().get();
		Host.runServices();
		MapImageView view = (MapImageView) map.findViewById(R.id.map_image_view);
		// The map loads in the background; the view is ready once it is no longer busy and its map
		// ImageView holds a drawable.
		waitFor(() -> !view.isBusy() && ((ImageView) view.findViewById(R.id.map)).getDrawable() != null);
		// Drops activities started while the map was built, so a test's next
		// getNextStartedActivity sees only what the test caused.
		shadowOf(map).clearNextStartedActivities();
		return map;
	}

	/** Runs the main looper until the condition holds (background work included), failing after 20 s. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of idle and a 50 ms sleep, about 20 s; the condition is checked again
		// after the loop, so a change in the last round still passes.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("timed out");
		}
		// One more idle runs anything posted by the work that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the device position through the location shadow and lets the GPS service's next fix reach the app (map tests). */
	public static void position(double latitude, double longitude, float accuracy) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAccuracy(accuracy);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Advances the main looper's clock by 5 s so the GPS service's scheduled work picks up the
		// simulated fix.
		ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
	}

	/** The whole start: a round on the course with these stored players, up to the built map. */
	public static MapViewActivity start(long countryId, long courseId, GolfPlayer... players) throws Exception {
		open();
		return map(go(selectCourse(countryId, courseId), players));
	}

	private static RaldabexApplication app() {
		return (RaldabexApplication) RuntimeEnvironment.getApplication();
	}
}
