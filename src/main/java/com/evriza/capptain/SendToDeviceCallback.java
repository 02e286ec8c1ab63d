/*
 * Carries a device message's body and package until the target id is resolved, then hands them to
 * the channel's current state, which may no longer be the enabled one.
 */
package com.evriza.capptain;

import com.evriza.capptain.android.service.IdResolver;

final class SendToDeviceCallback implements IdResolver.Callback {
	final EnabledState enabledState;
	private final String body;
	private final String packageName;

	SendToDeviceCallback(final EnabledState enabledState, final String body, final String packageName) {
		this.enabledState = enabledState;
		this.body = body;
		this.packageName = packageName;
	}

	@Override
	public final void onResolved(final String jid) {
		enabledState.owner.state = enabledState.owner.state.onDeviceMessage(jid, body, packageName);
	}
}
