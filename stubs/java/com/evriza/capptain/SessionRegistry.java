/*
 * Stand-in for the analytics SDK's session registry: which package has which application id, and
 * which application ids have a session running.
 */
package com.evriza.capptain;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class SessionRegistry {
	private static final SessionRegistry instance = new SessionRegistry();
	private final Map<String, String> appIds = new HashMap<String, String>();
	private final Set<String> sessions = new HashSet<String>();

	public static SessionRegistry getInstance() {
		return instance;
	}

	public synchronized void register(final String packageName, final String appId) {
		appIds.put(packageName, appId);
	}

	public synchronized void unregister(final String packageName) {
		appIds.remove(packageName);
	}

	public synchronized void startSession(final String appId) {
		sessions.add(appId);
	}

	public synchronized void endSession(final String appId) {
		sessions.remove(appId);
	}
}
