/*
 * Stand-in for the analytics SDK's base channel state: every event is ignored and the state stays.
 */
package com.evriza.capptain;

import com.evriza.capptain.android.service.DiscoveryHelper;

public class BaseState implements State {

	public State kill() {
		return this;
	}

	public State send(final JsonMessage message, final long timestamp) {
		return this;
	}

	public State send(final XmppMessage message) {
		return this;
	}

	public State sendToDevice(final String jid, final String body, final String packageName) {
		return this;
	}

	public State sendC2DMRegistrationId(final String registrationId) {
		return this;
	}

	public State rebind() {
		return this;
	}

	public State unbind() {
		return this;
	}

	public State onSignatureChanged() {
		return this;
	}

	public State onNetworkAvailable() {
		return this;
	}

	public State onNetworkUnavailable() {
		return this;
	}

	public State onConnected() {
		return this;
	}

	public State onDisconnected() {
		return this;
	}

	public State onConnectionFailed() {
		return this;
	}

	public State onDisabled(final boolean hard) {
		return this;
	}

	public State onBurstThresholdChanged() {
		return this;
	}

	public State onLogAcknowledged(final int id) {
		return this;
	}

	public State onMessageSent(final int id) {
		return this;
	}

	public State onC2DMRegistrationIdAcked(final int id) {
		return this;
	}

	public State onDiscoRetry() {
		return this;
	}

	public State onDiscoFailed(final Exception e) {
		return this;
	}

	public State onEnabled(final DiscoveryHelper.Result result) {
		return this;
	}

	public State onFlush() {
		return this;
	}

	public State onDeviceMessage(final String to, final String body, final String packageName) {
		return this;
	}
}
