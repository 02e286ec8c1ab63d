/*
 * Checks behaviour every screen shares, under Robolectric, with a DataServer running for the whole
 * class. Each test starts the host through Host or the Rounds helpers, builds screens with
 * Robolectric.buildActivity, and reads what they did through shadows: started intents, shown
 * dialogs and sensor listeners. The private helpers chain together. startRound opens a round up to
 * an idle map. rotate sends three orientation events and then lets next build whatever screen the
 * rotation started. press clicks a dialog button, idles the main looper and returns the intent
 * started. shown finds a dialog by its message and keeps the last match.
 */
package com.raldabex.base.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldabex.base.Host;
import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.Rounds;
import com.raldabex.base.model.RaldabexData;
import com.raldabex.base.screens.mapview.MapImageView;
import com.raldabex.base.screens.mapview.MapViewActivity;
import com.raldabex.base.screens.scorecard.EditScoreScreen;
import com.raldabex.base.screens.scorecard.ScoreCardScreen;
import com.raldabex.base.screens.settings.SettingsTest;
import com.raldabex.base.screens.welcome.WelcomeScreen;
import com.raldabex.base.utils.DateTimeUtils;

import stubs.server.DataServer;

/**
 * What every screen shares: the store and licence dialogs, the top bar, switching screens by
 * rotating the device, and the state kept across a process restart.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// The server is started the same way SettingsTest starts it, once before the first test
		// here, and stopServer stops it after the last one.
		SettingsTest.startServer();
	}

	@AfterClass
	public static void stopServer() {
		DataServer.stop();
	}

	@Test
	public void storeDialogsOpenTheStoreAndTheLicenceGatesHold() throws Exception {
		// The licence status and error message are set straight on the application's RaldabexData,
		// so each WelcomeScreen built afterwards reads whatever was set just before it.
		RaldabexData data = ((RaldabexApplication) RuntimeEnvironment.getApplication()).getRaldabexData();
		Host.start();
		// the store answers: not paid
		data.setApplicationLicenseStatus(9);
		// setup runs the screen through create, start and resume, so the licence dialog is already
		// up when get returns.
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		// shown searches every dialog shown so far by message, so alerts the home screen opens
		// after this one do not hide it.
		AlertDialog notLicensed = shown(welcome.getString(R.string.purchase_application));
		// The positive button must start a view intent for the lite edition's store page and
		// finish the screen.
		assertEquals("http://market.android.com/details?id=com.raldabex.lite.app", press(welcome, notLicensed, AlertDialog.BUTTON_POSITIVE).getDataString());
		assertTrue(welcome.isFinishing());
		data.setApplicationLicenseStatus(10);
		data.setApplicationLicenseErrorMessage("expired");
		welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		// The expected message is the licensing error string with the stored error message
		// appended directly, with no separator.
		AlertDialog licenceError = shown(welcome.getString(R.string.error_licensing) + "expired");
		press(welcome, licenceError, AlertDialog.BUTTON_POSITIVE);
		assertTrue(welcome.isFinishing());

		// rating: the store page, or a review mail; either marks the app reviewed
		data.setApplicationLicenseStatus(8);
		// The controller is kept so this screen can be paused and resumed later, after which the
		// review label is expected to be gone.
		ActivityController<WelcomeScreen> home = Robolectric.buildActivity(WelcomeScreen.class).setup();
		welcome = home.get();
		welcome.findViewById(R.id.home_screen_review_label).performClick();
		// Item 0 of the rating list opens the store page; item 1 below starts an intent whose
		// EXTRA_INTENT carries the mail, which is why the address is read from the inner intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("market://details?id=com.raldabex.lite.app", shadowOf(welcome).getNextStartedActivity().getDataString());
		welcome.findViewById(R.id.home_screen_review_label).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent mail = shadowOf(welcome).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("contact@company.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The label is checked only after a pause and resume, because the test expects the
		// reviewed state to be applied when the screen resumes.
		home.pause().resume();
		assertEquals(View.GONE, welcome.findViewById(R.id.home_screen_review_label).getVisibility());

		// the lite edition's hole limit offers the full version
		MapViewActivity map = startRound().get();
		// The handler is called directly with a null view rather than through a click on a button.
		map.onPreviousHoleSwitched(null);
		AlertDialog freeVersion = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(map.getString(R.string.did_you_enjoy_full_version), shadowOf(freeVersion).getMessage());
		assertEquals("http://market.android.com/details?id=com.raldabex.app", press(map, freeVersion, AlertDialog.BUTTON_POSITIVE).getDataString());
	}

	@Test
	public void topBarShowsTimeBatteryAndGpsAccuracy() throws Exception {
		// runServices lets the services started by the home screen run before the bar is read.
		Host.start();
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		Host.runServices();
		ViewGroup bar = (ViewGroup) welcome.findViewById(R.id.topbar);
		// The bar's children are read by position: 0 is the battery icon, 1 the clock, 2 the GPS
		// icon.
		TextView time = (TextView) bar.getChildAt(1);
		// The clock is cleared first, so the assertion can only pass if the time-tick broadcast
		// wrote the current time back.
		time.setText("");
		welcome.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// Broadcasts are delivered through the main looper, so it must be idled before the views
		// change.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(DateTimeUtils.getCurrentTime(), time.getText().toString());

		// Level 50 of scale 100 is half charge, which must select the battery_level4 drawable.
		welcome.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 50)
				.putExtra(BatteryManager.EXTRA_SCALE, 100));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.battery_level4, shadowOf(((ImageView) bar.getChildAt(0)).getDrawable()).getCreatedFromResId());

		// The position with 30 as its third argument must show the gps2 icon; no looper idle
		// follows, so the icon has to change during the report itself.
		Rounds.position(49.08, 1.99, 30);
		assertEquals(R.drawable.gps2, shadowOf(((ImageView) bar.getChildAt(2)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void rotatingSwitchesMapScoreCardAndScoreEntry() throws Exception {
		RaldabexApplication app = (RaldabexApplication) RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// rotate sends its events through getDefaultSensor(TYPE_ORIENTATION), so such a sensor is
		// added to the shadow manager first.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION));
		// switched off in the settings, then on again
		String rotation = app.getString(R.string.score_card_rotation);
		// The setting is written under the key from the score_card_rotation string in
		// raldabex_preferences and committed synchronously, so the map reads it when built.
		app.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE).edit().putBoolean(rotation, false).commit();
		ActivityController<MapViewActivity> map = startRound();
		assertNull(rotate(sensors, map.get()));
		app.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE).edit().putBoolean(rotation, true).commit();
		// The test relies on the resume to pick up the changed setting; without it, rotation would
		// stay off.
		map.pause().resume();

		Activity card = rotate(sensors, map.get());
		assertEquals(ScoreCardScreen.class, card.getClass());
		// Rotating the score card starts nothing and finishes it, going back to the map beneath
		// it.
		assertNull(rotate(sensors, card));
		assertTrue(card.isFinishing());
		map.get().onScoreCardButtonClicked(null);
		// onScoreCardButtonClicked has already started EditScoreScreen, so next is given 0 and
		// only builds that screen.
		Activity edit = next(map.get(), 0);
		assertEquals(EditScoreScreen.class, edit.getClass());
		// Rotation from score entry opens the score card, and rotating that card opens score entry
		// again; this differs from the card opened from the map, which just finished.
		card = rotate(sensors, edit);
		assertEquals(ScoreCardScreen.class, card.getClass());
		assertEquals(EditScoreScreen.class, rotate(sensors, card).getClass());
	}

	@Test
	public void stateIsRestoredAfterAProcessRestart() throws Exception {
		ActivityController<MapViewActivity> map = startRound();
		RaldabexApplication app = (RaldabexApplication) map.get().getApplication();
		RaldabexData before = app.getRaldabexData();
		Bundle saved = new Bundle();
		// The map's state goes into a plain Bundle through pause, save and stop, in the order the
		// system uses before a process is killed.
		map.pause().saveInstanceState(saved).stop();

		// as in a new process: the application reads the saved data, and the top screen is built
		// again from its saved state
		app.onCreate();
		// The new map is built from the old intent and restored from the saved Bundle through
		// setup(saved).
		MapViewActivity again = Robolectric.buildActivity(MapViewActivity.class, map.get().getIntent()).setup(saved).get();
		RaldabexData after = again.getData();
		// A different data object carrying the same course id and first player name shows the data
		// was reloaded rather than kept.
		assertNotSame(before, after);
		assertEquals(before.getSelectedGolfCourse().getId(), after.getSelectedGolfCourse().getId());
		assertEquals(before.getSelectedPlayers().get(0).getName(), after.getSelectedPlayers().get(0).getName());
		// isJustRestored must be false again once the restored screen has finished its setup.
		assertFalse(RaldabexData.isJustRestored());
		// the reload runs under the restored screen's loading dialog
		assertSame(again, ((ContextWrapper) shown(again.getString(R.string.loading)).getContext()).getBaseContext());
	}

	/** A round on Ableiges for one new player, up to the map showing its hole. */
	private static ActivityController<MapViewActivity> startRound() throws Exception {
		Rounds.open();
		ActivityController<MapViewActivity> map = Robolectric.buildActivity(MapViewActivity.class,
				Rounds.go(Rounds.selectCourse(1, 4), Rounds.player("Ann", 18f))).setup();
		Host.runServices();
		Rounds.waitFor(() -> !((MapImageView) map.get().findViewById(R.id.map_image_view)).isBusy());
		// the first visit's user guide is UserGuideTest's
		shadowOf(map.get()).clearNextStartedActivities();
		return map;
	}

	/** Clicks the view (0: none) and builds the screen that this starts. */
	private static Activity next(Activity screen, int clickId) throws Exception {
		// With clickId 0 no view is clicked, so the helper only builds a screen that an earlier
		// action already started.
		if (clickId != 0) {
			screen.findViewById(clickId).performClick();
		}
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// The intent's component class is loaded by name and built with that same intent, so the
		// new screen sees its extras; null means nothing was started.
		return intent == null ? null : Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	/** The last dialog shown with this message (the home screen shows its GPS and WiFi alerts after). */
	private static AlertDialog shown(String message) {
		AlertDialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Progress dialogs are read through their own shadow and every other dialog is cast to
			// AlertDialog; the loop never stops early, so the last match wins.
			if (message.equals(dialog instanceof ProgressDialog ? shadowOf((ProgressDialog) dialog).getMessage()
					: shadowOf((AlertDialog) dialog).getMessage())) {
				found = (AlertDialog) dialog;
			}
		}
		// If no dialog matches, the test fails with the wanted message as its text.
		assertNotNull(message, found);
		return found;
	}

	/**
	 * Clicks the button, idles the main looper so work posted by the click runs, and returns the
	 * next activity intent the screen started, or null.
	 */
	private static Intent press(Activity screen, AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Turns the device upright, on its side and upright again, then builds the screen the
	 * rotation opened (null: none).
	 */
	private static Activity rotate(SensorManager sensors, Activity screen) throws Exception {
		// Each event carries { 0, pitch, roll } in degrees, the orientation sensor's value order:
		// (-90, 0), then (0, 90), then (-90, 0) again.
		for (float[] pitchRoll : new float[][] { { -90, 0 }, { 0, 90 }, { -90, 0 } }) {
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(
					sensors.getDefaultSensor(Sensor.TYPE_ORIENTATION), new float[] { 0, pitchRoll[0], pitchRoll[1] }).build());
		}
		return next(screen, 0);
	}
}
