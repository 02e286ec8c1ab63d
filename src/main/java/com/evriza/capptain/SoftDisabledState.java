/*
 * Keeps the spool after a soft disable. Unbinding resets the channel at once, and a signature
 * change tries to connect again.
 */
package com.evriza.capptain;

final class SoftDisabledState extends ConnectionChannel.ConnectionState {
	final ConnectionChannel owner;

	@Override
	public final String toString() {
		return "SoftDisabled";
	}

	SoftDisabledState(final ConnectionChannel owner) {
		owner.super();
		this.owner = owner;
	}

	@Override
	public final State unbind() {
		owner.reset();
		return this;
	}

	@Override
	public final State onSignatureChanged() {
		return connectOrResolve();
	}
}
