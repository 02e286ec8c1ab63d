/*
 * Stand-in for the analytics SDK's channel factory, which is also every channel's listener and
 * transport: it creates an application's channel, sends its packets and hears its events.
 */
package com.evriza.capptain;

import android.content.Context;

import com.evriza.capptain.android.service.DiscoveryHelper;

import org.json.JSONObject;

public interface ChannelFactory {
	ConnectionChannel create(String appId, String appHash, SessionHandle callback);

	Context getContext();

	boolean isNetworkAvailable();

	void send(Packet packet);

	/**
	 * Time stamped on a new batch.
	 */
	long getTimestamp();

	/**
	 * The server's clock, which log time offsets are measured against.
	 */
	long getServerTime();

	void reportError(String operation, JSONObject extra);

	void onAppIdReceived(String packageName, String appId);

	void sendRegistrationId(String appId, String registrationId, int id);

	void onEnabled(ConnectionChannel channel, DiscoveryHelper.Result result);

	void onDisabled();

	void onConnectionDelayChanged();
}
