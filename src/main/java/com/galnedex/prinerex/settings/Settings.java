/*
 * Runtime settings seeded from BuildValues; baseUrl and debug can be changed at runtime, and TAG
 * is the default tag SpecLogger uses.
 */
package com.galnedex.prinerex.settings;

public class Settings {
	public static final int displaySizeIOS_x = 320, displaySizeIOS_y = 568;
	public static String baseUrl = BuildValues.BASE_URL;
	public static boolean debug = BuildValues.IS_DEBUG;
	public static String TAG = "prineRex";
}
