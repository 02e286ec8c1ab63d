/*
 * Stand-in for the analytics SDK's cancellable task, run once by a TimerScheduler after a delay.
 */
package com.evriza.capptain;

import android.os.Handler;

public abstract class CancellableTask implements Runnable {
	private Handler handler;
	private final Runnable fire = new Runnable() {
		public void run() {
			handler = null;
			CancellableTask.this.run();
		}
	};

	public final boolean isPending() {
		return handler != null;
	}

	/**
	 * Does nothing when the task is not pending.
	 */
	public final void cancel() {
		if (handler != null) {
			handler.removeCallbacks(fire);
			handler = null;
		}
	}

	final void post(final Handler handler, final long delay) {
		this.handler = handler;
		handler.postDelayed(fire, delay);
	}
}
