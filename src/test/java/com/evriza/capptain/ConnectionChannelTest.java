/*
 * Drives a ConnectionChannel made by CapptainService under Robolectric and checks its state names,
 * logged errors and retry delay. One test lets discovery fail twice and sees the retry delay
 * double from 60000 to 120000 ms. The other spools an event, moves the channel from connecting to
 * enabled, reads the batch it logged instead of sending, and sees the spool empty only on
 * acknowledgement. The logged helper filters Robolectric's captured log by tag, level and message
 * prefix, and both tests kill their channel at the end.
 */
package com.evriza.capptain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.evriza.capptain.android.service.CapptainService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The analytics channel's states as coded, created by the service stand-in (the network is up,
 * discovery reports the service unreachable, what would be sent is only logged).
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChannelTest {
	private CapptainService service;

	@Before
	public void startService() {
		// A new service is created before each test, so each test's channels come from its own
		// service.
		service = Robolectric.setupService(CapptainService.class);
	}

	@Test
	public void failedDiscoveryWaitsAndRetries() throws Exception {
		ConnectionChannel channel = service.create("com.raldabex.lite.app", "signature", null);
		assertEquals("Resolving", channel.state.toString());
		awaitDiscovery(channel);
		assertEquals("WaitingRetry", channel.state.toString());
		assertEquals(1, logged(Log.ERROR, "service: Error xmpp-disco ").size());
		assertEquals(Long.valueOf(60000L), channel.retryDelay);

		// the retry fires within a minute and the next failure doubles the backoff
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		awaitDiscovery(channel);
		assertEquals("WaitingRetry", channel.state.toString());
		assertEquals(2, logged(Log.ERROR, "service: Error xmpp-disco ").size());
		assertEquals(Long.valueOf(120000L), channel.retryDelay);
		channel.kill();
	}

	@Test
	public void eventStaysSpooledUntilAcknowledged() {
		ConnectionChannel channel = new ConnectionChannel(service);
		JsonMessage event = new JsonMessage("event");
		event.put("name", "new_game");
		channel.send(event);
		// The event sits in the channel's storage before any connection exists.
		assertFalse(channel.storage.isEmpty());

		// the global channel skips discovery; the connection flushes the spool as one batch
		channel.onNetworkAvailable();
		assertEquals("Connecting", channel.state.toString());
		channel.onConnected();
		assertEquals("Enabled", channel.state.toString());
		List<String> sent = logged(Log.INFO, "service: Not sent (no analytics server): ");
		assertEquals(1, sent.size());
		String xml = sent.get(0);
		assertTrue(xml, xml.startsWith("<batch") && xml.contains("<param name='name'>new_game</param></event>"));
		// Logging the batch leaves the spool as it was; only the acknowledgement below empties it.
		assertFalse(channel.storage.isEmpty());

		channel.onLogAcknowledged(0);
		assertTrue(channel.storage.isEmpty());
		channel.kill();
	}

	private static void awaitDiscovery(final ConnectionChannel channel) throws InterruptedException {
		// Polls up to 250 times at 20 ms, about 5 s, idling the main looper each round so a
		// discovery result posted there can change the state.
		for (int i = 0; i < 250 && "Resolving".equals(channel.state.toString()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The rest of each log line of this level that starts with the prefix. */
	static List<String> logged(final int type, final String prefix) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Capptain")) {
			if (item.type == type && item.msg.startsWith(prefix)) {
				// Strips the prefix, so callers get only the payload, for example the batch xml.
				found.add(item.msg.substring(prefix.length()));
			}
		}
		return found;
	}
}
