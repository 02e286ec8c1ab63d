/*
 * Stand-in for the analytics SDK's background service. The code only uses its class name (the
 * name of the preferences holding persistent applications). Created like any service (by Android,
 * or by Robolectric in a test), it gives ServiceHelper its context; nothing binds to it.
 */
package com.evriza.capptain.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CapptainService extends Service {

	@Override
	public void onCreate() {
		super.onCreate();
		ServiceHelper.context = getApplicationContext();
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}
}
