/*
 * Names the stores a build can come from; each constant fixes whether the app is activated by a
 * key, read through isUseKey.
 */
package com.raldabex.base;

/**
 * The store a build is published in. A store that uses a key has the app activated by a key
 * through the server (and offers application updates); the others go by their own licence status.
 */
public enum AppStoreName {

	Market(false), Amazon(true);

	private final boolean useKey;

	private AppStoreName(boolean useKey) {
		this.useKey = useKey;
	}

	public boolean isUseKey() {
		return useKey;
	}
}
