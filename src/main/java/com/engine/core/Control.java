package com.engine.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.engine.core.frames.FrameView;
import com.engine.core.frames.WebFrameView;
import com.engine.core.helpers.ApiCall;
import com.engine.core.log.log;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * The activity: holds the frames' layout, the page bridge's apis and the phone services, and
 * adds the frames of the app config.
 */
public class Control extends Activity {
    public static Control instance;

    private static volatile boolean activityVisible;

    public ViewGroup layout;
    public Map<String, ApiCall> apiCalls;
    public Events events;
    public Dictionary dictionary;
    public Permissions permissions;
    public Clinometer clinometer;
    public GameController gameController;
    public Push push;

    /** True between onResume and onPause. */
    public static boolean isActivityVisible() {
        return activityVisible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);

        layout = new FrameLayout(this);
        setContentView(layout);

        apiCalls = new HashMap<>();
        events = new Events();
        permissions = new Permissions(this);
        clinometer = new Clinometer(this);
        gameController = new GameController();
        push = new Push();
        dictionary = new Dictionary();

        try {
            addFrames();
        } catch (JSONException e) {
            log.error(e);
        }
    }

    /** Adds the frames of the app config, then loads the queued frames that were not loaded. */
    private void addFrames() throws JSONException {
        Config config = Main.instance.config;
        Frames frames = Main.instance.frames;
        JSONArray list = config.getFrames();
        for (int i = 0; i < list.length(); i++) frames.frameAdd(config, list.getJSONObject(i), false);

        for (FrameView frame : frames.framesToLoad) {
            if (frame instanceof WebFrameView && !((WebFrameView) frame).isLoaded())
                ((WebFrameView) frame).loadByConfig(config, ((WebFrameView) frame).getFrameConfig());
        }
        frames.framesToLoad.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        activityVisible = true;
        registerReceivers();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityVisible = false;
        unregisterReceivers();
    }

    /** Called in onResume; subclasses register their receivers here. */
    public void registerReceivers() {
    }

    /** Called in onPause, paired with registerReceivers(). */
    public void unregisterReceivers() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        events.onActivityResult(requestCode, resultCode, data);
    }

    /** Stops the phone services and closes the activity. */
    public void doExit() {
        clinometer.stop();
        finish();
    }

    /** Back ends the app. */
    @Override
    public void onBackPressed() {
        doExit();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (gameController.onKeyEvent(event)) return true;
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        if (gameController.onGenericMotionEvent(event)) return true;
        return super.dispatchGenericMotionEvent(event);
    }
}
