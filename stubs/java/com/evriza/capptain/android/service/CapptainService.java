/*
 * Stand-in for the analytics SDK's background service, which the agent binds to and which runs the
 * analytics internals (src/main/java/com/evriza/capptain). Its first bind creates the app's
 * CapptainBinder; each bind registers its intent on the binder, each unbind unregisters it. As the
 * binders' channel factory it creates each application's ConnectionChannel and tells the channels
 * when the network comes or goes (ConnectivityManager); batches are stamped with the device clock;
 * errors and state changes go to the log. No traffic: the analytics server is not rebuilt and
 * discovery reports it unreachable (DiscoveryHelper), so a packet that reaches send is only logged.
 */
package com.evriza.capptain.android.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import com.evriza.capptain.BinderRegistry;
import com.evriza.capptain.CapptainBinder;
import com.evriza.capptain.ChannelFactory;
import com.evriza.capptain.ConnectionChannel;
import com.evriza.capptain.Packet;
import com.evriza.capptain.SessionHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

public class CapptainService extends Service implements ChannelFactory, BinderRegistry {
	private final Logger logger = new Logger("service: ");
	private final List<ConnectionChannel> channels = new ArrayList<ConnectionChannel>();
	private final BroadcastReceiver connectivity = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			final boolean available = isNetworkAvailable();
			for (final ConnectionChannel channel : channels) {
				if (available) {
					channel.onNetworkAvailable();
				} else {
					channel.onNetworkUnavailable();
				}
			}
		}
	};
	private CapptainBinder binder;

	@Override
	public void onCreate() {
		super.onCreate();
		ServiceHelper.context = getApplicationContext();
		registerReceiver(connectivity, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(connectivity);
		if (binder != null) {
			binder.flush();
			binder.kill();
		}
		for (final ConnectionChannel channel : channels) {
			channel.kill();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		if (binder == null) {
			final String deviceId = deviceId();
			final Bundle info = new Bundle();
			info.putString("deviceId", deviceId);
			info.putString("deviceModel", Build.MODEL);
			info.putString("androidVersion", Build.VERSION.RELEASE);
			try {
				binder = new CapptainBinder(getPackageName(), ServiceHelper.getSignature(getPackageName()), deviceId, info, new Bundle(), this, this);
			} catch (final PackageManager.NameNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		binder.registerIntent(intent);
		return binder;
	}

	@Override
	public boolean onUnbind(final Intent intent) {
		binder.unregisterIntent(intent);
		return false;
	}

	/**
	 * A random id made on first use and kept in the service's own preferences.
	 */
	private String deviceId() {
		final SharedPreferences prefs = getSharedPreferences("capptain.device", Context.MODE_PRIVATE);
		String id = prefs.getString("deviceId", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("deviceId", id).commit();
		}
		return id;
	}

	public ConnectionChannel create(final String appId, final String appHash, final SessionHandle callback) {
		final ConnectionChannel channel = new ConnectionChannel(this, appId, appHash, callback);
		channels.add(channel);
		if (isNetworkAvailable()) {
			channel.onNetworkAvailable();
		}
		return channel;
	}

	public Context getContext() {
		return this;
	}

	public boolean isNetworkAvailable() {
		final NetworkInfo network = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return (network != null) && network.isConnected();
	}

	public void send(final Packet packet) {
		logger.info("Not sent (no analytics server): " + packet.getXml());
	}

	public long getTimestamp() {
		return System.currentTimeMillis();
	}

	public long getServerTime() {
		return System.currentTimeMillis();
	}

	public void reportError(final String operation, final JSONObject extra) {
		logger.error("Error " + operation + " " + extra);
	}

	public void onAppIdReceived(final String packageName, final String appId) {
		logger.info(packageName + " has application id " + appId);
	}

	public void sendRegistrationId(final String appId, final String registrationId, final int id) {
		logger.info("Registration id of " + appId + " not sent (no analytics server)");
	}

	public void onEnabled(final ConnectionChannel channel, final DiscoveryHelper.Result result) {
		logger.info(channel.getPackageName() + " enabled");
	}

	public void onDisabled() {
		logger.info("Channel disabled");
	}

	public void onConnectionDelayChanged() {
		logger.debug("Connection delay changed");
	}

	public void register(final CapptainBinder binder) {
		logger.info("Binder " + binder.getAppId() + " registered");
	}

	public void unregister(final CapptainBinder binder) {
		logger.info("Binder " + binder.getAppId() + " unregistered");
	}

	public void reload() {
		logger.debug("Settings reloaded");
	}
}
