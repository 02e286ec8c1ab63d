/*
 * Walks a full round start through Rounds, then reaches into CapptainService by reflection for its
 * first channel. Once discovery has failed, it checks the session log lines and the packets the
 * channel wrote to its database. Pausing the map screen and advancing the main looper's clock then
 * ends the session, which adds idle and endSession packets to the spool.
 */
package com.evriza.capptain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.util.Log;

import com.evriza.capptain.android.service.CapptainService;
import com.raldabex.base.Host;
import com.raldabex.base.Rounds;
import com.raldabex.base.screens.mapview.MapViewActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * From the launcher to a round: the screens report through the agent to the service stand-in's
 * binder, whose channel spools them while discovery fails and waits to retry.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSessionTest {

	@Test
	@SuppressWarnings("unchecked")
	public void screensReportTheirSession() throws Exception {
		Rounds.open();
		ActivityController<MapViewActivity> map = Robolectric.buildActivity(MapViewActivity.class,
				Rounds.go(Rounds.selectCourse(1, 4), Rounds.player("Ann", 18f))).setup();
		Host.runServices();
		// The channel list is a private field, read here by reflection; its first entry is the
		// channel checked below.
		Field channels = CapptainService.class.getDeclaredField("channels");
		channels.setAccessible(true);
		ConnectionChannel channel = ((List<ConnectionChannel>) channels.get(Host.service(CapptainService.class))).get(0);
		// Keeps idling the main looper until discovery has left Resolving; waitFor fails after
		// about 20 s.
		Rounds.waitFor(() -> !"Resolving".equals(channel.state.toString()));
		assertEquals("WaitingRetry", channel.state.toString());
		assertEquals(1, ConnectionChannelTest.logged(Log.ERROR, "service: Error xmpp-disco ").size());
		assertEquals(1, ConnectionChannelTest.logged(Log.INFO, "com.raldabex.lite.app: Session started").size());
		String spool = spool();
		// The (?s) flag lets .* cross the newlines spool() puts between packets, so the pattern
		// checks order only: session info, start, then the screens and events as they happened.
		assertTrue(spool, spool.matches("(?s)<info.*<startSession.*<activity.*'name'>WelcomeScreen<.*"
				+ "'name'>welcome_create<.*'name'>new_game<.*'name'>MapViewActivity<.*"));

		// the screen in front pauses; the session idles and ends after its 10 s timeout
		map.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(1, ConnectionChannelTest.logged(Log.INFO, "com.raldabex.lite.app: Session ended").size());
		assertTrue(spool().matches("(?s).*<idle .*<endSession .*"));
	}

	/** The xml of the channel's spooled packets, in order. */
	private static String spool() {
		// Opens the channel's database file read-only, so the check sees what was stored rather
		// than the channel's memory.
		String path = RuntimeEnvironment.getApplication().getDatabasePath("capptain.channel.com.raldabex.lite.app.db").getPath();
		StringBuilder xml = new StringBuilder();
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
				Cursor rows = db.rawQuery("SELECT xml FROM spool ORDER BY id", null)) {
			while (rows.moveToNext()) {
				xml.append(rows.getString(0)).append('\n');
			}
		}
		return xml.toString();
	}
}
