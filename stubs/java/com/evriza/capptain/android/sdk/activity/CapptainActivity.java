/*
 * Stand-in for the analytics SDK's base activity: an android.app.Activity that gives its screens
 * the application's analytics agent and reports each screen to it, started (by its class name)
 * when it resumes and ended when it pauses.
 */
package com.evriza.capptain.android.sdk.activity;

import android.app.Activity;
import android.os.Bundle;

import com.evriza.capptain.android.sdk.CapptainAgent;

public class CapptainActivity extends Activity {
	private CapptainAgent capptainAgent;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		capptainAgent = CapptainAgent.getInstance(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		capptainAgent.startActivity(getClass().getSimpleName(), null);
	}

	@Override
	protected void onPause() {
		capptainAgent.endActivity();
		super.onPause();
	}

	public CapptainAgent getCapptainAgent() {
		return capptainAgent;
	}
}
