/*
 * Stand-in for the analytics SDK's base activity: an android.app.Activity that gives its screens
 * the analytics agent. Analytics is not rebuilt (see CapptainAgent).
 */
package com.evriza.capptain.android.sdk.activity;

import android.app.Activity;

import com.evriza.capptain.android.sdk.CapptainAgent;

public class CapptainActivity extends Activity {
	private final CapptainAgent capptainAgent = new CapptainAgent();

	public CapptainAgent getCapptainAgent() {
		return capptainAgent;
	}
}
