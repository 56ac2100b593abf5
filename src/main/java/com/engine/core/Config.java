package com.engine.core;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app config, read from the asset Main.CONFIG_ASSET:
 * {"frames": [{"id": "main", "url": "index.html", "init": true}, ...]}.
 */
public class Config {
    public final JSONObject json;

    public Config(JSONObject json) {
        this.json = json;
    }

    /** The frame configs, in order. */
    public JSONArray getFrames() throws JSONException {
        return json.getJSONArray("frames");
    }
}
