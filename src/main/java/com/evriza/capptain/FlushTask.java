/*
 * Timer task that asks the channel's current state to flush when the burst delay ends.
 */
package com.evriza.capptain;

final class FlushTask extends ScheduledTask {
	final EnabledState enabledState;

	FlushTask(final EnabledState enabledState) {
		this.enabledState = enabledState;
	}

	@Override
	public final void run() {
		enabledState.owner.state = enabledState.owner.state.onFlush();
	}
}
