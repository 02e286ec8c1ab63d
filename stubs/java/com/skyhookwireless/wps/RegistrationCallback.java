/*
 * Stand-in for the Skyhook location SDK's RegistrationCallback, the answer to XPS.registerUser.
 */
package com.skyhookwireless.wps;

public interface RegistrationCallback {
	void handleSuccess();

	WPSContinuation handleError(WPSReturnCode error);

	void done();
}
