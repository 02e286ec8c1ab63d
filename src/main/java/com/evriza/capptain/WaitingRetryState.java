/*
 * Waits for the backoff runnable posted by scheduleRetry, which restarts discovery or connecting.
 * Killing the channel or losing the network removes that pending runnable first.
 */
package com.evriza.capptain;

final class WaitingRetryState extends ConnectionChannel.ConnectionState {
	final ConnectionChannel owner;

	@Override
	public final String toString() {
		return "WaitingRetry";
	}

	WaitingRetryState(final ConnectionChannel owner) {
		owner.super();
		this.owner = owner;
	}

	@Override
	public final State kill() {
		cancelRetry();
		return super.kill();
	}

	@Override
	public final State onNetworkUnavailable() {
		cancelRetry();
		return owner.disconnectedState;
	}

	@Override
	public final State onDiscoRetry() {
		return connectOrResolve();
	}

	private void cancelRetry() {
		ConnectionChannel.retryHandler.removeCallbacks(owner.retryRunnable);
	}
}
