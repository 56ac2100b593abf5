/*
 * Build-time constants for the server API base address, the debug flag and the analytics key,
 * copied into Settings.
 */
package com.galnedex.prinerex.settings;

public class BuildValues {
	public static final String BASE_URL = "https://social.toycontrol.example/api/";
	public static final boolean IS_DEBUG = true;
	public static final String GOOGLE_ANALYTICS_KEY = "UA-00000000-0";
}
