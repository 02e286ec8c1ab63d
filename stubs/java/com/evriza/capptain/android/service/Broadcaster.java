/*
 * Stand-in for the analytics SDK's broadcaster: sends an intent to one application package only.
 */
package com.evriza.capptain.android.service;

import android.content.Intent;

public final class Broadcaster {

	public static void send(final Intent intent, final String packageName, final boolean ordered) {
		intent.setPackage(packageName);
		if (ordered) {
			ServiceHelper.getContext().sendOrderedBroadcast(intent, null);
		} else {
			ServiceHelper.getContext().sendBroadcast(intent);
		}
	}
}
