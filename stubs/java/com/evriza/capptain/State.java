/*
 * Stand-in for the analytics SDK's connection channel state: every channel event goes to the
 * current state, which returns the next one.
 */
package com.evriza.capptain;

import com.evriza.capptain.android.service.DiscoveryHelper;

public interface State {
	State kill();

	State send(JsonMessage message, long timestamp);

	State send(XmppMessage message);

	State sendToDevice(String jid, String body, String packageName);

	State sendC2DMRegistrationId(String registrationId);

	State rebind();

	State unbind();

	State onSignatureChanged();

	State onNetworkAvailable();

	State onNetworkUnavailable();

	State onConnected();

	State onDisconnected();

	State onConnectionFailed();

	State onDisabled(boolean hard);

	State onBurstThresholdChanged();

	State onLogAcknowledged(int id);

	State onMessageSent(int id);

	State onC2DMRegistrationIdAcked(int id);

	State onDiscoRetry();

	State onDiscoFailed(Exception e);

	State onEnabled(DiscoveryHelper.Result result);

	State onFlush();

	State onDeviceMessage(String to, String body, String packageName);
}
