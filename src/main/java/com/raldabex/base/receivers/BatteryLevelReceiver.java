/*
 * Turns each battery broadcast into a percentage and passes it to the registered observers through
 * one shared instance, so the registering code and every observer use the same receiver.
 */
package com.raldabex.base.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.raldabex.base.observer.RaldabexObservable;

import java.util.Observer;

/**
 * Receives ACTION_BATTERY_CHANGED (registered in code by TopBar) and hands its observers the
 * battery level as an Integer percentage 0-100.
 */
public class BatteryLevelReceiver extends BroadcastReceiver {

	private static BatteryLevelReceiver instance;

	private final RaldabexObservable observable = new RaldabexObservable();

	/**
	 * Created on first call and kept for the process.
	 */
	public static BatteryLevelReceiver getInstance() {
		if (instance == null) {
			instance = new BatteryLevelReceiver();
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
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		observable.observerChanged();
		// Integer division truncates: level 45 of scale 50 gives 90, and 1 of 3 gives 33.
		observable.notifyObservers(Integer.valueOf(level * 100 / scale));
	}
}
