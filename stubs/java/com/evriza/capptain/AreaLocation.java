/*
 * Stand-in for the analytics SDK's area location: country code, region and locality, reported as
 * location params.
 */
package com.evriza.capptain;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AreaLocation {
	private final String countryCode;
	private final String region;
	private final String locality;

	public AreaLocation(final String countryCode, final String region, final String locality) {
		this.countryCode = countryCode;
		this.region = region;
		this.locality = locality;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public String getRegion() {
		return region;
	}

	public String getLocality() {
		return locality;
	}

	public Map<String, String> getParams() {
		final Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("countrycode", countryCode);
		params.put("region", region);
		params.put("locality", locality);
		return params;
	}
}
