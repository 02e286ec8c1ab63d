/*
 * Holds fixed constants for the Capptain service: API host, service domain, API identifier and API
 * level.
 */
package com.evriza.capptain;

public class Capptain {
    public static final String API_DOMAIN = "api.prod.capptain.com";
    public static final String CAPPTAIN_DOMAIN = "prod.capptain.com";
    public static final String API_ID = "YOUR_CAPPTAIN_API_ID";
    public static final int API_LEVEL = 14;

}
