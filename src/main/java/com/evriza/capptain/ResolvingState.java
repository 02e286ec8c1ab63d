/*
 * Waits for the discovery task. A result records and broadcasts the app id and moves to
 * connecting. A failure is reported and retried with backoff, and a disable result leaves for a
 * disabled state.
 */
package com.evriza.capptain;

import com.evriza.capptain.android.service.DiscoveryHelper;

import org.apache.http.client.HttpResponseException;

final class ResolvingState extends ConnectionChannel.ConnectionState {
	final ConnectionChannel owner;

	@Override
	public final String toString() {
		return "Resolving";
	}

	ResolvingState(final ConnectionChannel owner) {
		owner.super();
		this.owner = owner;
	}

	@Override
	public final State onSignatureChanged() {
		owner.cancelDisco();
		return connectOrResolve();
	}

	@Override
	public final State onNetworkUnavailable() {
		owner.cancelDisco();
		owner.retryDelay = null;
		return owner.disconnectedState;
	}

	@Override
	public final State onDiscoFailed(final Exception e) {
		String operation;
		if ((e instanceof HttpResponseException)) {
			// Example: an HTTP 404 reply is reported as xmpp-disco/404.
			operation = "xmpp-disco/" + ((HttpResponseException) e).getStatusCode();
		} else {
			operation = "xmpp-disco";
		}
		owner.logError(operation, null, e);
		return scheduleRetry();
	}

	@Override
	public final State onEnabled(final DiscoveryHelper.Result result) {
		State state;
		if (result != null) {
			owner.appId = result.appId;
			owner.broadcastAppId();
			// The state is set before the listener call, so anything the listener triggers on this
			// channel runs in connecting, and whatever state results is returned.
			owner.state = owner.connectingState;
			owner.listener.onEnabled(owner, result);
			state = owner.state;
		} else {
			owner.appId = "";
			state = owner.connectingState;
		}
		return state;
	}

	@Override
	public final State onDisabled(final boolean hard) {
		return disableWith(hard);
	}
}
