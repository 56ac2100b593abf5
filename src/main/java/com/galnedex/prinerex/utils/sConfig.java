/*
 * Sets this app's configuration by overwriting fields of the engine's base config inside the
 * constructor, after super() has run. It switches dev mode and remote logging off, picks APP_ID,
 * builds the remote URLs and sets the version numbers. Later fields are built from earlier ones,
 * so the order of assignments matters.
 */
package com.galnedex.prinerex.utils;

public class sConfig extends com.engine.core.utils.sConfig {

    public sConfig() {
        super();

        DEV = false;

        LOGGING_REMOTE = false;

        // getApplicationID always returns "com.galnedex.prinerex", so only the first branch runs; an
        // ID matching no branch leaves APP_ID as super() set it.
        if (getApplicationID().equals("com.galnedex.prinerex")) {

            APP_ID = "prinerex";

        } else if (getApplicationID().equals("com.prinerex.dev")) {

            APP_ID = "prinerex";

        } else if (getApplicationID().equals("com.prinerex.pro.dev")) {

            APP_ID = "prinerex.pro.dev";

        } else if (getApplicationID().equals("com.prinerex.pro.test")) {

            APP_ID = "prinerex.pro.test";

        } else if (getApplicationID().equals("com.prinerex.pro")) {

            APP_ID = "prinerex.pro.live";

        }

        HTTP_REMOTE_BASE_PROTOCOL = "https";

        // DEV is set to false just above, so this always picks the non-dev domain.
        HTTP_REMOTE_BASE_DOMAIN = (DEV ? "app.dev.example" : "app.example");

        HTTP_REMOTE_LOG_BASE_DOMAIN = HTTP_REMOTE_BASE_DOMAIN;

        HTTP_REMOTE_LOG_URL = HTTP_REMOTE_BASE_PROTOCOL + "://" + HTTP_REMOTE_LOG_BASE_DOMAIN + "/";

        HTTP_REMOTE_BASE_URL = HTTP_REMOTE_BASE_PROTOCOL + "://" + HTTP_REMOTE_BASE_DOMAIN + "/";
        HTTP_REMOTE_BASE_REFRESH_URL = HTTP_REMOTE_BASE_URL + APP_ID;

        APP_VERSION_MAJOR = 4;
        APP_VERSION_MINOR = 8;
        APP_VERSION_PATCH = 0;
        APP_VERSION_BUILD = 342;

    }

    public static int PRINEREX_LAST_SEEN_INTERVAL = 2000;



    /**
     * A "prinerex.applang.url" system property replaces the default, but it is read only once,
     * when the class loads.
     */
    public static String HTTP_APPLANG_URL = System.getProperty("prinerex.applang.url", "https://applang.example");


    public static String getApplicationID() {
        return "com.galnedex.prinerex";
    }


}
