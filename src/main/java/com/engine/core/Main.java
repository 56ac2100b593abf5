package com.engine.core;

import android.app.Application;

import com.engine.core.utils.sFile;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;

/**
 * The application: reads the app config and creates the frames and vars. The config class, the
 * logger registry and WebFrameView.javascriptChunkRequest are left as a subclass set them before
 * calling this onCreate.
 */
public class Main extends Application {
    /** Asset holding the app config (see Config). */
    public static final String CONFIG_ASSET = "app_config.json";

    public static Main instance;

    public Config config;
    public Frames frames;
    public Vars vars;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        try (InputStream in = getAssets().open(CONFIG_ASSET)) {
            config = new Config(new JSONObject(sFile.readAll(in)));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + CONFIG_ASSET, e);
        }
        frames = new Frames();
        vars = new Vars();
    }
}
