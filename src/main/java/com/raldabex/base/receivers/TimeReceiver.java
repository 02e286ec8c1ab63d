/*
 * Relays the once-a-minute time tick to observers through one shared instance, so a clock can
 * redraw without a timer of its own.
 */
package com.raldabex.base.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.raldabex.base.observer.RaldabexObservable;

import java.util.Observer;

/**
 * Receives ACTION_TIME_TICK (registered in code by TopBar) and tells its observers that the minute
 * changed. The observers get no data.
 */
public class TimeReceiver extends BroadcastReceiver {

	private static TimeReceiver instance;

	private final RaldabexObservable observable = new RaldabexObservable();

	/**
	 * Created on first call and kept, so registration and observers meet in the same receiver.
	 */
	public static TimeReceiver getInstance() {
		if (instance == null) {
			instance = new TimeReceiver();
		}
		return instance;
	}

	public void addObserver(final Observer observer) {
		observable.addObserver(observer);
	}

	public void removeObserver(final Observer observer) {
		observable.deleteObserver(observer);
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {
		// Runs on every tick, so observers hear each minute change.
		observable.observerChanged();
		observable.notifyObservers();
	}
}
