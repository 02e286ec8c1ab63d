/*
 * Opens the home screen from the package's launch intent before each test, then checks what it
 * shows, where each label leads, the send-log feedback and the default clubs stored at start. The
 * @Before step builds the screen and runs Host's services, so every test finds app and screen set
 * up. The label test walks one shared screen through a table in a fixed order, so the result of
 * each click depends on the clicks before it.
 */
package com.raldabex.base.screens.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raldabex.base.Host;
import com.raldabex.base.R;
import com.raldabex.base.RaldabexApplication;
import com.raldabex.base.model.Club;
import com.raldabex.base.screens.golfselection.GolfSelectionScreen;
import com.raldabex.base.screens.info.InfoScreen;
import com.raldabex.base.screens.mybag.MyBagActivity;
import com.raldabex.base.screens.players.HomeSelectPlayerScreen;
import com.raldabex.base.screens.settings.SettingsActivity;

/**
 * The home screen as the launcher opens it, the screens its labels start, and the database the
 * start creates.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeScreenTest {

	/**
	 * Both fields are set afresh by openFromLauncher before each test.
	 */
	private RaldabexApplication app;
	private WelcomeScreen screen;

	@Before
	public void openFromLauncher() {
		Host.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.raldabex.lite.app");
		// The launch intent for the package resolves to WelcomeScreen, so this is the screen a
		// launcher would open.
		assertEquals(WelcomeScreen.class.getName(), launch.getComponent().getClassName());
		screen = Robolectric.buildActivity(WelcomeScreen.class, launch).setup().get();
		// Run after setup so services queued by the screen's start have finished before any test
		// reads the database.
		Host.runServices();
		app = (RaldabexApplication) screen.getApplication();
	}

	@Test
	public void showsTheFirstPageLabels() {
		assertEquals(screen.getString(R.string.welcome), text(R.id.title_label));
		int[] shown = { R.id.home_screen_start_round_label, R.id.home_screen_my_raldabex_label,
				R.id.home_screen_settings_label, R.id.home_screen_info_label, R.id.home_screen_review_label };
		int[] texts = { R.string.start_round, R.string.my_raldabex, R.string.settings, R.string.info, R.string.review };
		for (int i = 0; i < shown.length; i++) {
			assertTrue(screen.findViewById(shown[i]).isShown());
			assertEquals(screen.getString(texts[i]), text(shown[i]));
		}
		// The bag label and the back button are not shown on the first page.
		assertFalse(screen.findViewById(R.id.home_screen_my_bag_label).isShown());
		assertFalse(screen.findViewById(R.id.back_btn).isShown());
	}

	@Test
	public void eachLabelStartsItsScreen() throws Exception {
		// a country list left by an earlier download, which start round needs
		Files.copy(Paths.get("stubs/data/countries.xml"), Paths.get(app.getDataStoragePath(), "countries.xml"),
				StandardCopyOption.REPLACE_EXISTING);
		// Each entry pairs a label with the screen it should start, or null where the click starts
		// nothing. The order matters: the my-raldabex click must come before the bag, players and
		// saved-rounds labels for them to be shown, back must come before start round, and start
		// round comes last because the screen finishes.
		Object[][] labels = {
				{ R.id.home_screen_settings_label, SettingsActivity.class },
				{ R.id.home_screen_info_label, InfoScreen.class },
				{ R.id.home_screen_my_raldabex_label, null },
				{ R.id.home_screen_my_bag_label, MyBagActivity.class },
				{ R.id.home_screen_players_label, HomeSelectPlayerScreen.class },
				{ R.id.home_screen_my_saved_rounds_label, MySavedRoundsScreen.class },
				{ R.id.back_btn, null },
				{ R.id.home_screen_start_round_label, GolfSelectionScreen.class } };
		for (Object[] label : labels) {
			View view = screen.findViewById((Integer) label[0]);
			// Every label in the table has to be visible at its turn, which checks the page
			// changes too.
			assertTrue(view.isShown());
			view.performClick();
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (label[1] == null) {
				assertEquals(null, next);
				continue;
			}
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) label[1];
			assertEquals(type.getName(), next.getComponent().getClassName());
			Activity started = Robolectric.buildActivity(type, next).setup().get();
			Host.runServices();
			// Each started screen is built and must have inflated a layout with the shared topbar.
			assertNotNull(type.getSimpleName(), started.findViewById(R.id.topbar));
		}
		// Checked only after the whole table, so it does not tell which click finished the screen.
		assertTrue(screen.isFinishing());
	}

	@Test
	public void sendLogStartsCollectingTheLog() throws Exception {
		screen.findViewById(R.id.home_screen_my_raldabex_label).performClick();
		// the layout joins the label to WelcomeScreen.onClick (android:onClick)
		screen.findViewById(R.id.send_log_label).performClick();
		assertEquals(screen.getString(R.string.logs_start), ShadowToast.getTextOfLatestToast());
		// the collector runs logcat on its own thread; this host has none, so it reports that back
		int toasts = ShadowToast.shownToastCount();
		// Polls for up to 100 rounds of 50 ms (5 s), idling the main looper each time so a toast
		// posted from the collector's thread is shown; it stops as soon as the toast count
		// changes.
		for (int i = 0; i < 100 && ShadowToast.shownToastCount() == toasts; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Can't start logcat", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void createsTheDatabaseWithSixteenDefaultClubs() {
		// The true argument asks for the clubs the start stored; sixteen come back, ordered from
		// driver at index 0 to the lob wedge at 15.
		List<Club> clubs = app.getRaldabexService().getClubs(app, true);
		assertEquals(16, clubs.size());
		assertEquals(app.getString(R.string.driver), clubs.get(0).getName());
		assertEquals(220, clubs.get(0).getDistance());
		assertEquals(R.drawable.driver_up, clubs.get(0).getImageResId());
		assertEquals(app.getString(R.string.lw), clubs.get(15).getName());
		assertEquals(R.drawable.wedge_up, clubs.get(15).getImageResId());
	}

	private String text(int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}
}
