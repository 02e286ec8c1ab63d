/*
 * Stand-in for the analytics SDK's timer: runs tasks on the main thread after a delay. The name
 * only labels the timer.
 */
package com.evriza.capptain;

import android.content.Context;
import android.os.Handler;

public final class TimerScheduler {
	private final Handler handler;

	public TimerScheduler(final Context context, final String name) {
		handler = new Handler(context.getMainLooper());
	}

	/**
	 * A task that is already pending is moved to the new delay.
	 */
	public void schedule(final CancellableTask task, final long delay) {
		task.cancel();
		task.post(handler, delay);
	}
}
