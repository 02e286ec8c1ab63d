/*
 * Waits without network. When the network becomes available, it starts discovery or, for the
 * global channel, connecting.
 */
package com.evriza.capptain;

final class DisconnectedState extends ConnectionChannel.ConnectionState {
	final ConnectionChannel owner;

	@Override
	public final String toString() {
		return "Disconnected";
	}

	DisconnectedState(final ConnectionChannel owner) {
		owner.super();
		this.owner = owner;
	}

	@Override
	public final State onNetworkAvailable() {
		return connectOrResolve();
	}
}
