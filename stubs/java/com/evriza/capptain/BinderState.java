/*
 * Stand-in for the analytics SDK's binder state: every binder event goes to the current state,
 * which returns the next one.
 */
package com.evriza.capptain;

public interface BinderState {
	BinderState onIntentRegistered();

	BinderState onIntentUnregistered();

	BinderState onChannelUnboundAndFlushed();

	BinderState onKill();

	BinderState onPersistenceReleased();
}
