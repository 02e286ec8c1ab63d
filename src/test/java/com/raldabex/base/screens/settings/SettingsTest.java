/*
 * Drives the settings screen under Robolectric, reached the way the app reaches it, through the
 * settings label on the welcome screen. The test then checks what each row writes to shared
 * preferences and to the app's data path. The first test uses the default application, whose
 * courses list has one row. The second swaps in KeyStoreEdition, which gives that list two rows,
 * and answers the update check from DataServer: first with its default data, then with a build
 * file in a temporary directory named by the "stubs.data" system property.
 */
package com.raldabex.base.screens.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileWriter;
import java.net.BindException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.raldabex.base.AppStoreName;
import com.raldabex.base.Host;
import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.Rounds;
import com.raldabex.base.model.ScoreSystem;
import com.raldabex.base.screens.welcome.WelcomeScreen;

import stubs.server.DataServer;

/**
 * Settings opened from the home screen: each row stores its choice under the key the other
 * screens read, and the update check asks the data-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The same lite edition, published in the store that uses a key (and offers updates). */
	public static class KeyStoreEdition extends RaldabexApplication {
		@Override
		public AppStoreName getStore() {
			// Only the store differs from the base application, and that alone changes the courses
			// list from one row to two, as the two tests assert.
			return AppStoreName.Amazon;
		}
	}

	@Test
	public void rowsStoreUnderTheKeysTheAppReads() throws Exception {
		// External storage is reported mounted before anything else, so the SD card row at the end
		// of the test has a directory to move the data folder to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SettingsActivity settings = openSettings();
		RaldabexApplication app = (RaldabexApplication) settings.getApplication();
		// The raw preferences file is read, so the asserts check what each row actually stored
		// rather than what the activity reports back.
		SharedPreferences pref = app.getSharedPreferences("raldabex_preferences", Context.MODE_PRIVATE);
		// the update check is offered only where the store uses a key
		assertEquals(1, list(settings, R.id.settings_screen_courses_list).getAdapter().getCount());

		// Item index and stored value differ per row: item 1 here reads back as measure 2, item 2
		// of the next row stores 7, and item 1 of the score card row stores 4.
		choose(settings, R.id.settings_screen_distances_list, 0, 1);
		assertEquals(2, settings.getPrefMeasure());
		choose(settings, R.id.settings_screen_distances_list, 1, 2);
		assertEquals(7, pref.getInt(app.getString(R.string.taget_club_advice), 0));
		choose(settings, R.id.settings_screen_score_list, 0, 1);
		assertEquals(ScoreSystem.USGA, ScoreSystem.readSelected(app));
		choose(settings, R.id.settings_screen_score_list, 1, 1);
		assertEquals(4, pref.getInt(app.getString(R.string.score_card), 0));

		toggle(settings, R.id.settings_screen_score_list, 2);
		toggle(settings, R.id.settings_screen_range_list, 0);
		toggle(settings, R.id.settings_screen_courses_list, 0);
		// Each read passes the opposite of the expected value as its default, so a key that was
		// never written fails the assert instead of passing by accident.
		assertFalse(pref.getBoolean(app.getString(R.string.score_card_rotation), true));
		assertFalse(pref.getBoolean(app.getString(R.string.calibrate_compass), true));
		assertTrue(pref.getBoolean(app.getString(R.string.automatic_data_updates), false));

		// the SD card choice moves the data folder there, and the data path follows it
		File internal = new File(app.getDataStoragePath(), "favourites.txt");
		// A file is placed in the internal data folder first, so the move can be checked by its
		// leaving the old path and appearing under the new one.
		Files.write(internal.toPath(), "<favourites/>".getBytes());
		choose(settings, R.id.settings_screen_data_list, 0, 1);
		// Only the toast tells the test that the move has finished, so it waits for any toast,
		// then checks that the toast reports success.
		Rounds.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(app.getString(R.string.successful), ShadowToast.getTextOfLatestToast());
		assertFalse(internal.exists());
		assertTrue(app.getDataStoragePath().startsWith(Environment.getExternalStorageDirectory().getPath()));
		assertTrue(new File(app.getDataStoragePath(), "favourites.txt").exists());
	}

	@Test
	@Config(application = KeyStoreEdition.class)
	public void updateCheckShowsWhatTheServerAnswers() throws Exception {
		SettingsActivity settings = openSettings();
		ListView courses = list(settings, R.id.settings_screen_courses_list);
		assertEquals(2, courses.getAdapter().getCount());
		// Holds build.txt for the second server start; it is registered for deletion before the
		// file inside it.
		File data = Files.createTempDirectory("build").toFile();
		data.deleteOnExit();
		try {
			// the server's latest build is this one
			startServer();
			shadowOf(courses).performItemClick(0);
			assertEquals(settings.getString(R.string.using_latest_version), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			// The server is stopped before the property is set and started again after it, which
			// is the order this test relies on to serve the new build file.
			DataServer.stop();

			File build = new File(data, "build.txt");
			// Deletion on exit runs in reverse order of registration, so this file goes before its
			// directory, which can then be removed because it is empty.
			build.deleteOnExit();
			try (FileWriter out = new FileWriter(build)) {
				// A version and a download location separated by a space; the positive button must
				// later open exactly that location.
				out.write("1.34 http://www.golfdata.example/builds/1.34.apk");
			}
			System.setProperty("stubs.data", data.getPath());
			startServer();
			shadowOf(courses).performItemClick(0);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(settings.getString(R.string.new_version_available), shadowOf(dialog).getMessage());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// Runs queued main-looper work, so the view intent started by the button is recorded
			// before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent download = shadowOf(settings).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, download.getAction());
			assertEquals("http://www.golfdata.example/builds/1.34.apk", download.getDataString());
		} finally {
			// Runs even when an assert fails, so later tests find the server stopped and no data
			// directory set.
			DataServer.stop();
			System.clearProperty("stubs.data");
		}
	}

	/** Starts the data-server stand-in, waiting while another test run holds its ports. */
	public static void startServer() throws Exception {
		// Retries only on BindException, 100 ms apart; when the attempt at i == 600 fails, 601
		// attempts and about 60 s of waiting have passed, and the exception is rethrown. Any other
		// exception escapes at once.
		for (int i = 0;; i++) {
			try {
				DataServer.start();
				return;
			} catch (BindException e) {
				if (i == 600) {
					throw e;
				}
				Thread.sleep(100);
			}
		}
	}

	private static SettingsActivity openSettings() {
		Host.start();
		WelcomeScreen welcome = Robolectric.buildActivity(WelcomeScreen.class).setup().get();
		welcome.findViewById(R.id.home_screen_settings_label).performClick();
		// The settings activity is built from the intent the welcome screen actually fired, so the
		// test covers that route too.
		Intent intent = shadowOf(welcome).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	private static ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/**
	 * The row click must open its dialog synchronously, or clickOnItem would act on an older
	 * dialog.
	 */
	private static void choose(Activity activity, int listId, int row, int item) {
		shadowOf(list(activity, listId)).performItemClick(row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	private static void toggle(Activity activity, int listId, int row) {
		ListView list = list(activity, listId);
		// getView with no view to reuse inflates a fresh row, so the click works through the
		// adapter's own checkbox handling rather than through a row on screen.
		list.getAdapter().getView(row, null, list).findViewById(R.id.settings_list_checkbox).performClick();
	}
}
