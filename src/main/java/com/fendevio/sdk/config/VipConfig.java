/*
 * Holds the VIP page title and two key strings for passing its URL and title.
 */
package com.fendevio.sdk.config;

public class VipConfig {
    public static final String VIP_TITLE = "VIP";
    public static final String VIP_URL_KEY = "vip_url_key";
    public static final String VIP_TITLE_KEY = "vip_title_key";
}
