/*
 * Drives the channel while the transport connects. Once connected, it replays the spool: each
 * stored message is sent right away, and stored logs are packed into size-capped batches. Then,
 * for an application channel, it reports the app id, resends a registration id that was never
 * acknowledged, and moves to the enabled state. A failed connection backs off and retries for an
 * application channel, or returns to disconnected for the global one. Losing the network drops
 * back to disconnected.
 */
package com.evriza.capptain;

import java.util.LinkedList;
import java.util.Queue;

import android.content.ContentValues;

import com.evriza.capptain.storage.CapptainStorage;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.xmlpull.v1.XmlPullParser;

final class ConnectingState extends ConnectionChannel.ConnectionState {
	final ConnectionChannel owner;

	@Override
	public final String toString() {
		return "Connecting";
	}

	ConnectingState(final ConnectionChannel owner) {
		owner.super();
		this.owner = owner;
	}

	@Override
	public final State onSignatureChanged() {
		return connectOrResolve();
	}

	@Override
	public final State onNetworkUnavailable() {
		// Clearing the delay makes the next backoff start again from its first step.
		owner.retryDelay = null;
		return owner.disconnectedState;
	}

	@Override
	public final State onConnectionFailed() {
		return (owner.packageName == null) ? owner.disconnectedState : scheduleRetry();
	}

	@Override
	public final State onConnected() {
		// A successful connection restarts the retry backoff from scratch.
		owner.retryDelay = null;
		final Queue<JsonMessage> logpackets = new LinkedList<JsonMessage>();
		final CapptainStorage.Scanner spooled = owner.storage.getScanner();
		for (final ContentValues values : spooled) {
			final Long id = values.getAsLong("id");
			final String xml = values.getAsString("xml");
			final Long timestamp = values.getAsLong("timestamp");
			try {
				final XmlPullParser xpp = XmlParserFactory.get().newPullParser();
				xpp.setInput(new StringReader(xml));
				xpp.nextTag();
				if ("message".equals(xpp.getName())) {
					final XmppMessage packet = (XmppMessage) XmlMessageParser.parse(xpp);
					owner.sendWithId(packet, id);
				} else {
					final JsonMessage log = ConnectionChannel.stanzaFactory.parse(xpp);
					log.setId(id);
					owner.stampOffset(log, timestamp);
					logpackets.add(log);
				}
			} catch (final Exception e) {
				owner.deleteSpooled(id);
			}
		}
		spooled.close();
		while (!logpackets.isEmpty()) {
			try {
				final Batch newBatch = owner.newBatch();
				long size = newBatch.getXml().getBytes("UTF-8").length;
				while (!logpackets.isEmpty()) {
					final JsonMessage log = logpackets.peek();
					final long logSize = log.getXml().getBytes("UTF-8").length;
					// Example: a 200-byte empty batch holding a 40000-byte log reaches 40200. A
					// following 30000-byte log would make 70200, so the batch is sent and that log
					// starts the next one.
					if (size + logSize >= 65536L) {
						// A log too large for any batch stays out of this flush.
						if (newBatch.getMessages().isEmpty()) {
							logpackets.poll();
						}
						break;
					}
					logpackets.poll();
					newBatch.getMessages().add(log);
					size += logSize;
				}
				owner.dispatchPacket(newBatch);
			} catch (final UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
		}
		if (owner.packageName != null) {
			owner.listener.onAppIdReceived(owner.packageName, owner.appId);
		}
		if ((owner.prefs != null) && (!owner.prefs.getBoolean("c2dmRegistrationIdAcked", false))) {
			final String registrationId = owner.prefs.getString("c2dmRegistrationId", null);
			if (registrationId != null) {
				// The incremented count is the id an acknowledgement must carry for EnabledState
				// to mark this registration id as acked.
				owner.sentCount++;
				owner.listener.sendRegistrationId(owner.appId, registrationId, owner.sentCount);
			}
		}
		return owner.enabledState;
	}

	@Override
	public final State rebind() {
		owner.broadcastAppId();
		return this;
	}
}
