/*
 * Stand-in for the analytics SDK's endpoint discovery, which asked the analytics server
 * (Capptain.API_DOMAIN) for an application's id and XMPP endpoint. The analytics server is not
 * rebuilt and no traffic leaves the machine: discovery reports the service as unreachable, so a
 * channel waits and retries as its states are coded.
 */
package com.evriza.capptain.android.service;

import android.content.Context;

import com.evriza.capptain.Capptain;

import java.net.ConnectException;

public final class DiscoveryHelper {

	/**
	 * Outcome of one discovery: the application id, or an error, or a (hard) disable.
	 */
	public static final class Result {
		public String appId;
		public Exception error;
		public boolean disabled;
		public boolean hardDisabled;
	}

	public static Result discover(final Context context, final String packageName, final String signature) {
		final Result result = new Result();
		result.error = new ConnectException("Analytics service unreachable: " + Capptain.API_DOMAIN);
		return result;
	}
}
