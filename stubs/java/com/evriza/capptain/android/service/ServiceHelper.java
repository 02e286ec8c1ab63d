/*
 * Stand-in for the analytics SDK's service helper: the service's context, the main thread and its
 * handler, and an application's signature digest.
 */
package com.evriza.capptain.android.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Handler;
import android.os.Looper;

public final class ServiceHelper {
	/**
	 * Set by CapptainService.onCreate.
	 */
	static Context context;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static Context getContext() {
		return context;
	}

	public static Handler getHandler() {
		return handler;
	}

	public static Thread getMainThread() {
		return Looper.getMainLooper().getThread();
	}

	/**
	 * Digest of the package's signing certificates.
	 */
	public static String getSignature(final String packageName) throws PackageManager.NameNotFoundException {
		final PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
		final StringBuilder signatures = new StringBuilder();
		if (info.signatures != null) {
			for (final Signature signature : info.signatures) {
				signatures.append(signature.toCharsString());
			}
		}
		return Digests.digest(signatures.toString());
	}
}
