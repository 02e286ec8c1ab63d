/*
 * Stand-in for the analytics SDK's logger: prefixed lines in android.util.Log, debug lines only
 * when debugEnabled is set.
 */
package com.evriza.capptain.android.service;

import android.util.Log;

public final class Logger {
	private static final String TAG = "Capptain";
	public static boolean debugEnabled;
	private final String prefix;

	public Logger(final String prefix) {
		this.prefix = prefix;
	}

	public void debug(final String message) {
		if (debugEnabled) {
			Log.d(TAG, prefix + message);
		}
	}

	public void info(final String message) {
		Log.i(TAG, prefix + message);
	}

	public void warn(final String message) {
		Log.w(TAG, prefix + message);
	}

	public void error(final String message) {
		Log.e(TAG, prefix + message);
	}
}
