package com.evriza.capptain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evriza.capptain.android.service.CapptainService;
import com.evriza.capptain.android.service.DiscoveryHelper;
import com.evriza.capptain.android.service.ServiceHelper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The analytics channel's states as coded, against the stand-in discovery (service unreachable)
 * and a transport that records what it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionChannelTest {
	private final Transport transport = new Transport();

	@Before
	public void startService() {
		Robolectric.setupService(CapptainService.class);
	}

	@Test
	public void failedDiscoveryWaitsAndRetries() throws Exception {
		ConnectionChannel channel = new ConnectionChannel(transport, "com.raldabex.lite.app", "signature", null);
		assertEquals("Disconnected", channel.state.toString());

		channel.onNetworkAvailable();
		assertEquals("Resolving", channel.state.toString());
		awaitDiscovery(channel);
		assertEquals("WaitingRetry", channel.state.toString());
		assertEquals("xmpp-disco", transport.errors.get(0));
		assertEquals(Long.valueOf(60000L), channel.retryDelay);

		// the retry fires within a minute and the next failure doubles the backoff
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		awaitDiscovery(channel);
		assertEquals("WaitingRetry", channel.state.toString());
		assertEquals(2, transport.errors.size());
		assertEquals(Long.valueOf(120000L), channel.retryDelay);
		channel.kill();
	}

	@Test
	public void eventStaysSpooledUntilAcknowledged() {
		ConnectionChannel channel = new ConnectionChannel(transport);
		JsonMessage event = new JsonMessage("event");
		event.put("name", "new_game");
		channel.send(event);
		assertFalse(channel.storage.isEmpty());

		// the global channel skips discovery; the connection flushes the spool as one batch
		channel.onNetworkAvailable();
		assertEquals("Connecting", channel.state.toString());
		channel.onConnected();
		assertEquals("Enabled", channel.state.toString());
		assertEquals(1, transport.sent.size());
		String xml = transport.sent.get(0).getXml();
		assertTrue(xml, xml.startsWith("<batch") && xml.contains("<param name='name'>new_game</param></event>"));
		assertFalse(channel.storage.isEmpty());

		channel.onLogAcknowledged(0);
		assertTrue(channel.storage.isEmpty());
		channel.kill();
	}

	private static void awaitDiscovery(final ConnectionChannel channel) throws InterruptedException {
		for (int i = 0; i < 250 && "Resolving".equals(channel.state.toString()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static final class Transport implements ChannelFactory {
		final List<Packet> sent = new ArrayList<Packet>();
		final List<String> errors = new ArrayList<String>();

		public ConnectionChannel create(String appId, String appHash, SessionHandle callback) {
			return new ConnectionChannel(this, appId, appHash, callback);
		}

		public Context getContext() {
			return ServiceHelper.getContext();
		}

		public boolean isNetworkAvailable() {
			return true;
		}

		public void send(Packet packet) {
			sent.add(packet);
		}

		public long getTimestamp() {
			return System.currentTimeMillis();
		}

		public long getServerTime() {
			return System.currentTimeMillis();
		}

		public void reportError(String operation, JSONObject extra) {
			errors.add(operation);
		}

		public void onAppIdReceived(String packageName, String appId) {
		}

		public void sendRegistrationId(String appId, String registrationId, int id) {
		}

		public void onEnabled(ConnectionChannel channel, DiscoveryHelper.Result result) {
		}

		public void onDisabled() {
		}

		public void onConnectionDelayChanged() {
		}
	}
}
