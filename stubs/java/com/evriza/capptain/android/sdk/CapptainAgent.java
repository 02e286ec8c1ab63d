/*
 * Stand-in for the analytics SDK's agent, the object an application reports through: one per
 * application, bound to the analytics service (CapptainService, in-process here), to which it hands
 * on the activity starts and ends of the base activity and the screens' session events. Calls made
 * before the binding connects wait for it, and session events wait for the first activity start,
 * which opens the session.
 */
package com.evriza.capptain.android.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.evriza.capptain.ICapptainService;
import com.evriza.capptain.android.service.CapptainService;

import java.util.ArrayList;
import java.util.List;

public final class CapptainAgent {
	private static final String TAG = "CapptainAgent";
	private static CapptainAgent instance;
	private final Context context;
	private final List<Call> pending = new ArrayList<Call>();
	private final List<Call> sessionEvents = new ArrayList<Call>();
	private ICapptainService service;
	private boolean activityStarted;

	private interface Call {
		void run(ICapptainService service) throws RemoteException;
	}

	private CapptainAgent(final Context context) {
		this.context = context;
		context.bindService(new Intent(context, CapptainService.class), new ServiceConnection() {

			@Override
			public void onServiceConnected(final ComponentName name, final IBinder binder) {
				if (binder instanceof ICapptainService) {
					service = (ICapptainService) binder;
					final List<Call> calls = new ArrayList<Call>(pending);
					pending.clear();
					for (final Call call : calls) {
						call(call);
					}
				}
			}

			@Override
			public void onServiceDisconnected(final ComponentName name) {
				service = null;
			}
		}, Context.BIND_AUTO_CREATE);
	}

	/**
	 * The application's agent (a test runner may start a new application in the same process).
	 */
	public static synchronized CapptainAgent getInstance(final Context context) {
		final Context application = context.getApplicationContext();
		if ((instance == null) || (instance.context != application)) {
			instance = new CapptainAgent(application);
		}
		return instance;
	}

	public void startActivity(final String name, final Bundle extras) {
		call(s -> s.startActivity(name, extras));
		activityStarted = true;
		for (final Call event : sessionEvents) {
			call(event);
		}
		sessionEvents.clear();
	}

	public void endActivity() {
		call(s -> s.endActivity());
	}

	public void sendSessionEvent(final String name, final Bundle extras) {
		final Call event = s -> s.sendSessionEvent(name, extras);
		if (activityStarted) {
			call(event);
		} else {
			sessionEvents.add(event);
		}
	}

	private void call(final Call call) {
		if (service == null) {
			pending.add(call);
		} else {
			try {
				call.run(service);
			} catch (final RemoteException e) {
				Log.e(TAG, "Analytics service call failed", e);
			}
		}
	}
}
