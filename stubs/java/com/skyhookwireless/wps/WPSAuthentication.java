/*
 * Stand-in for the Skyhook location SDK's WPSAuthentication (user name and realm of a Skyhook
 * account). The device stand-in XPS needs no account, so the credentials are only kept.
 */
package com.skyhookwireless.wps;

public class WPSAuthentication {
	private final String username;
	private final String realm;

	public WPSAuthentication(final String username, final String realm) {
		this.username = username;
		this.realm = realm;
	}
}
