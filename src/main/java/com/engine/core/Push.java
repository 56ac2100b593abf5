package com.engine.core;

import org.json.JSONObject;

/**
 * Push messages (Control.push).
 */
public class Push {

    /** Tells the pages about a push message before it is shown; data is its data map. */
    public void onPushWillNotify(JSONObject data) {
        Control.instance.events.onPush(data);
    }
}
