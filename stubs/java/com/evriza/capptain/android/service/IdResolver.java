/*
 * Stand-in for the analytics SDK's device id resolver. A device id becomes its address on the
 * analytics domain (id@Capptain.CAPPTAIN_DOMAIN); a full address is kept. The callback runs
 * later on the main thread, as an asynchronous lookup would.
 */
package com.evriza.capptain.android.service;

import com.evriza.capptain.Capptain;

public final class IdResolver {

	public interface Callback {
		void onResolved(String jid);
	}

	public static void resolve(final String id, final Callback callback) {
		ServiceHelper.getHandler().post(new Runnable() {
			public void run() {
				callback.onResolved((id.indexOf('@') < 0) ? id + "@" + Capptain.CAPPTAIN_DOMAIN : id);
			}
		});
	}
}
