/*
 * Stand-in for the analytics SDK's intent key: intents are equal when Intent.filterEquals says so.
 */
package com.evriza.capptain;

import android.content.Intent;

public final class IntentKey {
	private final Intent intent;

	public IntentKey(final Intent intent) {
		this.intent = intent;
	}

	@Override
	public boolean equals(final Object o) {
		return (o instanceof IntentKey) && intent.filterEquals(((IntentKey) o).intent);
	}

	@Override
	public int hashCode() {
		return intent.filterHashCode();
	}
}
