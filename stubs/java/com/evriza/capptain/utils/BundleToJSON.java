/*
 * Stand-in for the analytics SDK's Bundle-to-JSON converter. Nested bundles become objects, other
 * values go through JSONObject.wrap (numbers, including longs, stay numbers).
 */
package com.evriza.capptain.utils;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public final class BundleToJSON {

	public static String toString(final Bundle bundle) {
		return toJSON(bundle).toString();
	}

	private static JSONObject toJSON(final Bundle bundle) {
		final JSONObject json = new JSONObject();
		try {
			for (final String key : bundle.keySet()) {
				final Object value = bundle.get(key);
				json.put(key, (value instanceof Bundle) ? toJSON((Bundle) value) : JSONObject.wrap(value));
			}
		} catch (final JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return json;
	}
}
