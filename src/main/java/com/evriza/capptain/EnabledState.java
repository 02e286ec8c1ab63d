/*
 * Handles a connected, enabled channel. Each packet is spooled, then sent at once, or left for a
 * timed flush when the previous send was within the burst threshold. Acknowledgements delete the
 * matching spool rows and, once an unbound channel's spool is empty, reset it. Leaving through
 * disconnection, network loss, signature change or disable cancels the flush timer and forgets
 * pending batches, so unacknowledged rows stay spooled for the next replay.
 */
package com.evriza.capptain;

import android.content.ContentValues;
import android.os.SystemClock;

import com.evriza.capptain.android.service.IdResolver;
import com.evriza.capptain.storage.CapptainStorage;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.LinkedList;
import java.util.Queue;

import org.xmlpull.v1.XmlPullParser;

final class EnabledState extends ConnectionChannel.ConnectionState {
	final ConnectionChannel owner;
	private final ScheduledTask flushTask;
	{
		// The timer calls back through FlushTask into the channel's current state.
		flushTask = new FlushTask(this);
	}

	@Override
	public final String toString() {
		return "Enabled";
	}

	EnabledState(final ConnectionChannel owner) {
		owner.super();
		this.owner = owner;
	}

	private void cancelFlushTimer() {
		if (flushTask.isScheduled()) {
			flushTask.cancel();
		}
	}

	/**
	 * Example: a threshold of 5000 ms with the last send 2000 ms ago gives a delay of 3000, so
	 * nothing is sent now and a flush is scheduled in 3000 ms unless one is pending. With a
	 * threshold of 0 the delay is never positive, so sends are immediate.
	 */
	private boolean shouldSendNow() {
		final long sinceLastSend = SystemClock.elapsedRealtime() - owner.lastSendTime;
		final long delay = owner.burstThreshold - sinceLastSend;
		final boolean flush;
		if (delay <= 0L) {
			flush = true;
		} else {
			flush = false;
			if (!flushTask.isScheduled()) {
				owner.flushScheduler.schedule(flushTask, delay);
			}
		}
		return flush;
	}

	@Override
	public final State send(final JsonMessage packet, final long timestamp) {
		if (owner.isWithinSizeLimit(packet.getXml())) {
			packet.setSending(true);
			// Spooling first keeps the log until its batch is acknowledged; a throttled log is
			// sent later by flush.
			packet.setId(owner.spool(packet.getXml(), timestamp));
			packet.setSending(false);
			if (shouldSendNow()) {
				final Batch batch = owner.newBatch();
				owner.stampOffset(packet, timestamp);
				batch.getMessages().add(packet);
				owner.dispatchPacket(batch);
			}
		}
		return this;
	}

	@Override
	public final State send(final XmppMessage packet) {
		final String xml = packet.getXml();
		if (owner.isWithinSizeLimit(xml)) {
			final Long id = owner.spool(xml, 0L);
			if (shouldSendNow()) {
				owner.sendWithId(packet, id);
			}
		}
		return this;
	}

	@Override
	public final State sendToDevice(final String jid, final String body, final String packageName) {
		// The resolver answers later, and its result goes to whatever state the channel is in at
		// that time.
		IdResolver.resolve(jid, new SendToDeviceCallback(this, body, packageName));
		return this;
	}

	@Override
	public final State onDeviceMessage(final String to, final String body, final String packageName) {
		// Device messages are not spooled and go straight to the listener, so they do not update
		// lastSendTime. A null package name means this channel's package.
		final XmppMessage packet = new XmppMessage(to);
		final JsonMessage xmppDeviceMessagePacket = new JsonMessage("deviceMessage");
		xmppDeviceMessagePacket.setSending(true);
		if (packageName == null) {
			xmppDeviceMessagePacket.set("packageName", owner.packageName);
		} else {
			xmppDeviceMessagePacket.set("packageName", packageName);
		}
		xmppDeviceMessagePacket.setBody(body);
		packet.attach(xmppDeviceMessagePacket);
		if (owner.isWithinSizeLimit(packet.getXml())) {
			owner.listener.send(packet);
		}
		return this;
	}

	@Override
	public final State sendC2DMRegistrationId(final String registrationId) {
		// Sent directly; the incremented count lets a matching acknowledgement mark it acked.
		owner.sentCount++;
		owner.listener.sendRegistrationId(owner.appId, registrationId, owner.sentCount);
		return this;
	}

	@Override
	public final State onFlush() {
		flush();
		return this;
	}

	@Override
	public final State unbind() {
		// An unbound channel with an empty spool resets now. Otherwise everything spooled is
		// flushed at once, bypassing the throttle, and the reset comes when acknowledgements empty
		// the spool.
		cancelFlushTimer();
		boolean done;
		if (owner.unbound && (owner.storage.isEmpty())) {
			owner.reset();
			done = true;
		} else {
			done = false;
		}
		if (!done) {
			flush();
		}
		return owner.state;
	}

	@Override
	public final State rebind() {
		owner.broadcastAppId();
		return this;
	}

	@Override
	public final State onSignatureChanged() {
		cancelFlushTimer();
		// Pending batch and message ids belong to the old session, so they are dropped; their rows
		// stay spooled.
		owner.batches.clear();
		owner.spoolIdsByLogId.clear();
		return connectOrResolve();
	}

	@Override
	public final State onNetworkUnavailable() {
		cancelFlushTimer();
		owner.batches.clear();
		owner.spoolIdsByLogId.clear();
		return owner.disconnectedState;
	}

	@Override
	public final State onDisconnected() {
		cancelFlushTimer();
		owner.batches.clear();
		owner.spoolIdsByLogId.clear();
		// Only an application channel that is still enabled retries; otherwise the channel waits
		// for a network event.
		return ((owner.packageName != null) && owner.enabled) ? scheduleRetry() : owner.disconnectedState;
	}

	@Override
	public final State onDisabled(final boolean hard) {
		cancelFlushTimer();
		owner.batches.clear();
		owner.spoolIdsByLogId.clear();
		return disableWith(hard);
	}

	@Override
	public final State onBurstThresholdChanged() {
		// Only a pending flush is moved. Example: a threshold lowered to 1000 ms with the last
		// send 3000 ms ago gives a delay of -2000, so the flush happens now.
		if (flushTask.isScheduled()) {
			flushTask.cancel();
			final long sinceLastSend = SystemClock.elapsedRealtime() - owner.lastSendTime;
			final long delay = owner.burstThreshold - sinceLastSend;
			if (delay >= 0L) {
				owner.flushScheduler.schedule(flushTask, delay);
			} else {
				flush();
			}
		}
		return this;
	}

	@Override
	public final State onLogAcknowledged(final int batchId) {
		final Batch batch = owner.batches.remove(batchId);
		// Unknown ids, such as acknowledgements for batches dropped when the connection ended, are
		// ignored.
		if (batch == null) {
			return this;
		}
		for (final JsonMessage m : batch.getMessages()) {
			final Long id = m.getId();
			if (id != null) {
				owner.deleteSpooled(id);
			}
		}
		if (owner.unbound && owner.storage.isEmpty()) {
			owner.reset();
		}
		return this;
	}

	@Override
	public final State onMessageSent(final int logId) {
		owner.deleteSpooled(owner.spoolIdsByLogId.get(logId));
		if (owner.unbound && owner.storage.isEmpty()) {
			owner.reset();
		}
		return this;
	}

	@Override
	public final State onC2DMRegistrationIdAcked(final int id) {
		// An acknowledgement for an older send count is ignored, so only the latest registration
		// id is marked.
		if (id == owner.sentCount) {
			owner.prefs.edit().putBoolean("c2dmRegistrationIdAcked", true).commit();
		}
		return this;
	}

	/**
	 * Sends every row still in the spool, including rows already sent and not yet acknowledged,
	 * which get new ids. Message rows go out one by one and logs go in batches kept under 65536
	 * bytes. Unparseable rows are deleted.
	 */
	private void flush() {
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
	}
}
