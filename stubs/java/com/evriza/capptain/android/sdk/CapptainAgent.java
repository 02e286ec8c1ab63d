/*
 * Stand-in for the analytics SDK's agent, the object an activity reports through. Analytics is not
 * rebuilt: a session event is recorded in the log (android.util.Log), nothing is sent.
 */
package com.evriza.capptain.android.sdk;

import android.os.Bundle;
import android.util.Log;

import com.evriza.capptain.utils.BundleToJSON;

public final class CapptainAgent {
	private static final String TAG = "CapptainAgent";

	/**
	 * Logs "Event 'name' (for Session)" followed by the extras as JSON when there are any.
	 */
	public void sendSessionEvent(final String name, final Bundle extras) {
		Log.i(TAG, "Event '" + name + "' (for Session)" + ((extras == null) ? "" : " " + BundleToJSON.toString(extras)));
	}
}
