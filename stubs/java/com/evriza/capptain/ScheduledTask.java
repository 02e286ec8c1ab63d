/*
 * Stand-in for the analytics SDK's scheduled task: a cancellable task asked whether it is
 * scheduled.
 */
package com.evriza.capptain;

public abstract class ScheduledTask extends CancellableTask {

	public final boolean isScheduled() {
		return isPending();
	}
}
