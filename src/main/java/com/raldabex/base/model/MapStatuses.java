/*
 * Map statuses with numeric codes 0 to 3, each tied to a string resource for its description.
 */
package com.raldabex.base.model;

import android.content.Context;

import com.raldabex.base.R;

public enum MapStatuses {
	MAP_OK(0, R.string.map_ok),
	MAP_COMING_SOON(1, R.string.map_coming_soon),
	MAP_GETTER_FAILURE(2, R.string.map_getter_failed),
	MAP_UNKNOWN_ERROR(3, R.string.map_other_error);
	
	private final int statusCode;
	private final int description;
	
	
	private MapStatuses(int code, int description) {
		this.statusCode = code;
		this.description = description;
	}

	public int getStatusCode() {
		return statusCode;
	}
	
	/**
	 * Needs a Context to resolve the resource into text.
	 */
	public String getDescription(Context ctx) {
		return ctx.getString(description);
	}
	
	/**
	 * Unknown codes fall back to MAP_UNKNOWN_ERROR rather than null, unlike the course status
	 * lookups.
	 */
	public static MapStatuses findMapStatusByCode(int code) {
		for (MapStatuses ms : MapStatuses.values()) {
			if (ms.statusCode == code) {
				return ms;
			}
		}
		return MAP_UNKNOWN_ERROR;
	}
	
}
