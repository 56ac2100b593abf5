package com.engine.core.utils;

import java.util.Locale;

/**
 * Application settings, all static. The constructor sets the defaults; an app subclass then
 * overwrites what it needs.
 */
public class sConfig {
    public static boolean DEV;
    public static boolean LOGGING_REMOTE;

    public static String APP_ID;

    /** Language code of the phone, matching the dictionary keys (e.g. "en"). */
    public static String language;

    /** Whether the app is in play mode (nothing in this app sets it). */
    public static boolean isPlaying;

    public static String HTTP_REMOTE_BASE_PROTOCOL;
    public static String HTTP_REMOTE_BASE_DOMAIN;
    public static String HTTP_REMOTE_LOG_BASE_DOMAIN;
    public static String HTTP_REMOTE_LOG_URL;
    public static String HTTP_REMOTE_BASE_URL;
    public static String HTTP_REMOTE_BASE_REFRESH_URL;

    public static int APP_VERSION_MAJOR;
    public static int APP_VERSION_MINOR;
    public static int APP_VERSION_PATCH;
    public static int APP_VERSION_BUILD;

    public sConfig() {
        DEV = false;
        LOGGING_REMOTE = false;
        APP_ID = "";
        language = Locale.getDefault().getLanguage();
        isPlaying = false;
        HTTP_REMOTE_BASE_PROTOCOL = "https";
        HTTP_REMOTE_BASE_DOMAIN = "";
        HTTP_REMOTE_LOG_BASE_DOMAIN = "";
        HTTP_REMOTE_LOG_URL = "";
        HTTP_REMOTE_BASE_URL = "";
        HTTP_REMOTE_BASE_REFRESH_URL = "";
        APP_VERSION_MAJOR = 0;
        APP_VERSION_MINOR = 0;
        APP_VERSION_PATCH = 0;
        APP_VERSION_BUILD = 0;
    }
}
