/*
 * Holds one spooled channel, either for an application package or for the global connection, and
 * routes every public event through a state object whose handler returns the next state. Outgoing
 * packets are first written to an SQLite spool and then sent by the enabled state; rows are
 * deleted once the server acknowledges their batch or message. An application channel discovers
 * its endpoint in a background task before connecting, while the global channel skips discovery
 * and uses an empty app id. Failed discovery or connection schedules a jittered, doubling retry on
 * a shared handler.
 */
package com.evriza.capptain;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.evriza.capptain.android.service.Broadcaster;
import com.evriza.capptain.android.service.DiscoveryHelper;
import com.evriza.capptain.android.service.Logger;
import com.evriza.capptain.android.service.ServiceHelper;
import com.evriza.capptain.storage.CapptainStorage;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages the XMPP channel of one application (or the global connection): spools packets, resolves the
 * endpoint and sends packets according to the current connection state.
 */
public final class ConnectionChannel implements CapptainStorage.ErrorListener {

	private static final Random random;
	static {
		random = new Random();
	}
	/**
	 * Shared by every channel; retries are posted here and removed by WaitingRetryState.
	 */
	static Handler retryHandler;
	static {
		retryHandler = ServiceHelper.getHandler();
	}
	static StanzaFactory stanzaFactory;
	static {
		stanzaFactory = new StanzaFactory();
	}
	final TimerScheduler flushScheduler;
	private DiscoTask discoTask;
	final ChannelFactory listener;
	final String tag;
	private Logger logger;
	String packageName;
	String appId;
	private String signature;
	final CapptainStorage storage;
	int sentCount;
	boolean enabled;
	private long connectionDelay;
	boolean unbound;
	SharedPreferences prefs;
	private int nextLogId;
	private int nextBatchId;
	private SessionHandle callback;
	/**
	 * Batches sent but not yet acknowledged, keyed by the numeric part of their id, so
	 * onLogAcknowledged can find the spooled rows to delete.
	 */
	final Map<Integer, Batch> batches = new HashMap<Integer, Batch>();
	/**
	 * Maps the numeric part of a sent message id to its spool row, for use by onMessageSent.
	 */
	final Map<Integer, Long> spoolIdsByLogId = new HashMap<Integer, Long>();
	/**
	 * Minimum gap in milliseconds between sends in the enabled state; 0 sends at once.
	 */
	long burstThreshold;
	long lastSendTime;
	private final State killedState;
	private final State hardDisabledState;
	final State disconnectedState;
	private final State waitingRetryState;
	/**
	 * Current backoff step in milliseconds, or null before the first failure.
	 */
	Long retryDelay;
	private final State resolvingState;
	final State connectingState;
	private final State softDisabledState;
	final State enabledState;
	{
		burstThreshold = 0L;
		killedState = new BaseState() {

			@Override
			public final String toString() {
				return "Killed";
			}
		};
		// Reached after a hard disable, which has already cleared the spool, so unbinding resets
		// the flags at once since nothing is left to send.
		hardDisabledState = new BaseState() {

			@Override
			public final String toString() {
				return "HardDisabled";
			}

			@Override
			public final State kill() {
				storage.close();
				return killedState;
			}

			@Override
			public final State unbind() {
				reset();
				return this;
			}
		};
		disconnectedState = new DisconnectedState(this);
		waitingRetryState = new WaitingRetryState(this);
		resolvingState = new ResolvingState(this);
		connectingState = new ConnectingState(this);
		softDisabledState = new SoftDisabledState(this);
		enabledState = new EnabledState(this);
	}
	final Runnable retryRunnable = new Runnable() {

		@Override
		public final void run() {
			// Without network nothing changes here, and the channel stays in its current state.
			if (listener.isNetworkAvailable()) {
				state = state.onDiscoRetry();
			}
		}
	};
	State state;

	/**
	 * Creates a {@link ConnectionChannel}.
	 * 
	 * @param listener
	 *            listener of this channel.
	 * @param tag
	 *            a tag for debug purpose.
	 * @param storeName
	 *            the spooler file name.
	 */
	private ConnectionChannel(final ChannelFactory listener, final String tag, final String storeName) {
		this.listener = listener;
		this.tag = tag;
		final ContentValues fields = new ContentValues();
		fields.put("xml", "");
		fields.put("timestamp", 0L);
		// The store is named capptain.<storeName>.db, so an application channel uses
		// capptain.channel.<package>.db and the global one uses capptain.connection.db. Rows carry
		// xml and timestamp values.
		storage = new CapptainStorage(ServiceHelper.getContext(), "capptain." + storeName + ".db", 1, "spool", fields, this);
		flushScheduler = new TimerScheduler(ServiceHelper.getContext(), "channel:" + this.tag);
		enabled = true;
		// Every channel starts disconnected and waits for a network event.
		state = disconnectedState;
	}

	public ConnectionChannel(final ChannelFactory listener, final String packageName, final String signature, final SessionHandle callback) {
		this(listener, packageName, "channel." + packageName);
		this.packageName = packageName;
		this.signature = signature;
		this.callback = callback;
		logger = new Logger(packageName + ": ");
		// Only application channels get preferences, which hold the registration id and its acked
		// flag; the global channel leaves prefs null.
		prefs = ServiceHelper.getContext().getSharedPreferences("capptain.channel." + packageName, Context.MODE_PRIVATE);
	}

	public ConnectionChannel(final ChannelFactory listener) {
		this(listener, "global", "connection");
	}

	/**
	 * Sets the session callback.
	 */
	public final void setCallback(final SessionHandle callback) {
		this.callback = callback;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final String getSignature() {
		return signature;
	}

	public final String getAppId() {
		return appId;
	}

	public final long getConnectionDelay() {
		return connectionDelay;
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Rejects xml of 63488 UTF-8 bytes or more and reports xml/toobig; callers then drop the
	 * packet without spooling it. The limit stays 2048 bytes under the 65536-byte batch cap used
	 * when packing logs.
	 */
	boolean isWithinSizeLimit(final String xml) {
		try {
			if (xml.getBytes("UTF-8").length >= 63488L) {
				logError("xml/toobig", null, null);
				return false;
			}
		} catch (final UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		return true;
	}

	/**
	 * Returns the new row id, which later identifies the row for deletion.
	 */
	Long spool(final String xml, final long timestamp) {
		final ContentValues values = new ContentValues();
		values.put("xml", xml);
		values.put("timestamp", timestamp);
		return storage.put(values);
	}

	/**
	 * The operation name goes to the listener as given, while params is stored in the extra JSON
	 * under the key operation. An empty app id, as on the global channel, is left out.
	 */
	void logError(final String operation, final String params, final Throwable throwable) {
		final JSONObject extra = new JSONObject();
		try {
			if (params != null) {
				extra.put("operation", params);
			}
			if (throwable != null) {
				extra.put("stackTrace", Log.getStackTraceString(throwable));
			}
			if (packageName != null) {
				extra.put("applicationPackage", packageName);
			}
			if ((appId != null) && (appId.length() > 0)) {
				extra.put("appID", appId);
			}
		} catch (final JSONException e) {
			throw new RuntimeException(e);
		}
		listener.reportError(operation, extra);
	}

	void sendWithId(final XmppMessage packet, final Long spoolId) {
		// Example: app id abc with counter 7 gives id abc:7, and 7 maps to the spool row so
		// onMessageSent(7) can delete it. The counter only advances when a spool row is given.
		packet.setId(appId + ":" + nextLogId);
		if (spoolId != null) {
			spoolIdsByLogId.put(nextLogId++, spoolId);
		}
		final JsonMessage json = new JsonMessage("appID");
		json.setAppId(appId);
		json.setSending(true);
		packet.attach(json);
		dispatchPacket(packet);
	}

	void dispatchPacket(final Packet packet) {
		listener.send(packet);
		// The send time feeds the burst throttle in EnabledState.
		lastSendTime = SystemClock.elapsedRealtime();
	}

	final Batch newBatch() {
		// Requires appId to be set; an empty app id, as on the global channel, becomes a null
		// batch app id. The batch is registered under its counter so an acknowledgement for it can
		// delete its logs.
		final Batch batch = new Batch((appId.length() > 0) ? appId : null);
		batch.setTimestamp(listener.getTimestamp());
		batch.setType(Stanza.Type.BATCH);
		batch.setId(appId + ":" + nextBatchId);
		batches.put(nextBatchId++, batch);
		return batch;
	}

	void stampOffset(final JsonMessage m, final long timestamp) {
		// Example: timestamp 1000 with server time 1500 stores toffset -500.
		m.set("toffset", String.valueOf(timestamp - listener.getServerTime()));
	}

	/**
	 * Clears both flags, notifies the session callback and tells the listener the channel is
	 * disabled.
	 */
	final void reset() {
		unbound = false;
		enabled = false;
		if (callback != null) {
			callback.onChannelFlushed();
		}
		listener.onDisabled();
	}

	void deleteSpooled(final long id) {
		storage.delete(id);
	}

	final void cancelDisco() {
		if (discoTask != null) {
			// A cancelled AsyncTask skips onPostExecute, so a stale discovery result cannot change
			// the state.
			discoTask.cancel(true);
			discoTask = null;
		}
	}

	/** Broadcasts the application id to the application and records it in the session registry. */
	void broadcastAppId() {
		if (packageName != null) {
			final Intent intent = new Intent("com.evriza.capptain.intent.action.APPID_GOT");
			intent.putExtra("appId", appId);
			Broadcaster.send(intent, packageName, false);
			SessionRegistry.getInstance().register(packageName, appId);
		}
	}

	public final void kill() {
		// Each public event is handed to the current state, and the returned state replaces it.
		state = state.kill();
	}

	public final void send(final JsonMessage m) {
		state = state.send(m, System.currentTimeMillis());
	}

	public final void send(final XmppMessage m) {
		state = state.send(m);
	}

	public final void sendToDevice(final String jid, final String body, final String packageName) {
		state = state.sendToDevice(jid, body, packageName);
	}

	public final void sendC2DMRegistrationId(final String registrationId) {
		state = state.sendC2DMRegistrationId(registrationId);
	}

	public final void rebind() {
		unbound = false;
		enabled = true;
		state = state.rebind();
	}

	public final void unbind() {
		unbound = true;
		state = state.unbind();
	}

	public final void onSignatureChanged(final String signature) {
		this.signature = signature;
		state = state.onSignatureChanged();
	}

	public final void onNetworkAvailable() {
		state = state.onNetworkAvailable();
	}

	public final void onNetworkUnavailable() {
		state = state.onNetworkUnavailable();
	}

	public final void onConnected() {
		state = state.onConnected();
	}

	public final void onDisconnected() {
		state = state.onDisconnected();
	}

	public final void onConnectionFailed() {
		state = state.onConnectionFailed();
	}

	public final void onDisabled(final boolean hard) {
		state = state.onDisabled(hard);
	}

	/**
	 * Sets the stanza burst threshold in milliseconds. 0 means real time, negative values are treated as 0.
	 */
	public final void setBurstThreshold(final long burstThreshold) {
		// Example: -5 is stored as 0.
		this.burstThreshold = Math.max(0L, burstThreshold);
		state = state.onBurstThresholdChanged();
	}

	public final void setConnectionDelay(final long connectionDelay) {
		// Negative delays are stored as 0 before the listener is told.
		this.connectionDelay = Math.max(0L, connectionDelay);
		listener.onConnectionDelayChanged();
	}

	/**
	 * Called when the server acknowledges a log.
	 * 
	 * @param id
	 *            id of the batch whose logs are acknowledged.
	 */
	public final void onLogAcknowledged(final int id) {
		state = state.onLogAcknowledged(id);
	}

	/**
	 * Called when a message is considered to be sent to the device.
	 * 
	 * @param id
	 *            id of the sent message.
	 */
	public final void onMessageSent(final int id) {
		state = state.onMessageSent(id);
	}

	/**
	 * Called when the server acknowledges a C2DM registration ID.
	 * 
	 * @param id
	 *            id of the result.
	 */
	public final void onC2DMRegistrationIdAcked(final int id) {
		state = state.onC2DMRegistrationIdAcked(id);
	}

	@Override
	public final void onError(final String operation, final SQLException e) {
		// The SQLite operation name travels as params, so it lands in the extra JSON.
		logError("sqlite", operation, e);
	}

	@Override
	protected final void finalize() {
		final String s = "finalize() " + this + " (p=" + tag + ", s=" + state + ")";
	}

	private final class DiscoTask extends AsyncTask<Void, Void, DiscoveryHelper.Result> {

		@Override
		protected final DiscoveryHelper.Result doInBackground(final Void... params) {
			// Runs off the main thread; the result is handled in onPostExecute on the main thread.
			return DiscoveryHelper.discover(listener.getContext(), packageName, signature);
		}

		@Override
		protected final void onPostExecute(final DiscoveryHelper.Result result) {
			// Clearing the reference first means a later cancelDisco has nothing stale to cancel.
			// The disabled flags are checked before any error, and only a result with neither flag
			// nor error enables the channel.
			discoTask = null;
			final Exception error = result.error;
			if (result.disabled) {
				onDisabled(false);
			} else if (result.hardDisabled) {
				onDisabled(true);
			} else if (error != null) {
				state = state.onDiscoFailed(error);
			} else {
				state = state.onEnabled(result);
			}
		}
	}

	/**
	 * Default handling shared by the non-terminal states. Sends only spool, so the data waits for
	 * the enabled state or for the replay after connecting.
	 */
	abstract class ConnectionState extends BaseState {

		@Override
		public State kill() {
			storage.close();
			enabled = false;
			return killedState;
		}

		@Override
		public State send(final JsonMessage m, final long timestamp) {
			if (isWithinSizeLimit(m.getXml())) {
				m.setSending(true);
				m.setId(spool(m.getXml(), timestamp));
				m.setSending(false);
			}
			return this;
		}

		@Override
		public State send(final XmppMessage packet) {
			final String xml = packet.getXml();
			if (isWithinSizeLimit(xml)) {
				spool(xml, 0L);
			}
			return this;
		}

		@Override
		public State sendC2DMRegistrationId(final String registrationId) {
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putString("c2dmRegistrationId", registrationId);
			editor.remove("c2dmRegistrationIdAcked");
			editor.commit();
			return this;
		}

		@Override
		public State unbind() {
			// Resets only once nothing is left in the spool; otherwise the reset happens in
			// EnabledState when an acknowledgement empties the spool.
			if (unbound && (storage.isEmpty())) {
				reset();
			}
			return this;
		}

		/**
		 * A hard disable also empties the spool; a soft one keeps it so a later reconnect can
		 * replay it.
		 */
		final State disableWith(final boolean hard) {
			if (logger != null) {
				logger.warn("Application is disabled");
			}
			if (packageName != null) {
				SessionRegistry.getInstance().unregister(packageName);
			}
			enabled = false;
			State next;
			if (hard) {
				storage.clear();
				next = hardDisabledState;
			} else {
				next = softDisabledState;
			}
			return next;
		}

		/**
		 * Without network the state is kept. The global channel goes straight to connecting with
		 * an empty app id. An application channel restarts discovery, clears its app id and waits
		 * in the resolving state for the task's result.
		 */
		final State connectOrResolve() {
			State next = this;
			if (listener.isNetworkAvailable()) {
				if (packageName == null) {
					next = resolvingState.onEnabled(null);
				} else {
					cancelDisco();
					discoTask = new DiscoTask();
					discoTask.execute();
					appId = null;
					next = resolvingState;
				}
			}
			return next;
		}

		/**
		 * Backoff: the first failure uses 60000 ms, and each later one doubles it up to 3600000
		 * ms. While the step is growing, the wait is drawn from half to just under the full step,
		 * e.g. 30000 to 59999 ms for the first. After the cap has been reached once, the full
		 * 3600000 ms is used.
		 */
		final State scheduleRetry() {
			boolean tick;
			if (retryDelay == null) {
				retryDelay = 60000L;
				tick = true;
			} else if (retryDelay != 3600000L) {
				retryDelay = Math.min(retryDelay * 2L, 3600000L);
				tick = true;
			} else {
				tick = false;
			}
			long delay;
			if (tick) {
				final long halfDelay = retryDelay / 2L;
				delay = halfDelay + random.nextInt((int) halfDelay);
			} else {
				delay = retryDelay;
			}
			retryHandler.postDelayed(retryRunnable, delay);
			return waitingRetryState;
		}
	}
}
