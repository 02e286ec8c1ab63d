/*
 * Stand-in for the analytics SDK's base binder state: every event is ignored and the state stays.
 */
package com.evriza.capptain;

public class BaseBinderState implements BinderState {

	public BinderState onIntentRegistered() {
		return this;
	}

	public BinderState onIntentUnregistered() {
		return this;
	}

	public BinderState onChannelUnboundAndFlushed() {
		return this;
	}

	public BinderState onKill() {
		return this;
	}

	public BinderState onPersistenceReleased() {
		return this;
	}
}
