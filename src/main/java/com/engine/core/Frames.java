package com.engine.core;

import android.os.Handler;
import android.os.Looper;

import com.engine.core.frames.FrameView;
import com.engine.core.frames.WebFrameView;
import com.engine.core.log.log;
import com.engine.core.utils.sUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The frames of the app, by id, and the delivery of events to their pages.
 */
public class Frames {
    /** The page function each event is passed to, as one JSON object. */
    public static final String EVENT_FUNCTION = "onEngineEvent";

    public final Map<String, FrameView> frames = new LinkedHashMap<>();

    /** Frames added but not yet worked through by Control (which loads those not loaded). */
    public final List<FrameView> framesToLoad = new ArrayList<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Creates a frame from its config, adds it to the layout of Control.instance, and loads it
     * when the config has "init" or loadNotInit is true. The only type is "web" (the default).
     */
    public FrameView frameAdd(Config appConfig, JSONObject config, boolean loadNotInit) throws JSONException {
        String type = sUtil.getString(config, "type", "web");
        if (!type.equals("web")) {
            log.error("unknown frame type " + type);
            return null;
        }
        WebFrameView frameView = new WebFrameView(Control.instance, config);
        if (config.has("init") || loadNotInit)
            frameView.loadByConfig(appConfig, config);
        framesToLoad.add(frameView);

        frames.put(config.getString("id"), frameView);
        Control.instance.layout.addView(frameView);

        return frameView;
    }

    /**
     * Delivers the event to every web frame: EVENT_FUNCTION(event) is evaluated in each page on
     * the main thread, right away when called there, so events keep the order they were sent in.
     * Safe to call from any thread.
     */
    public void callEvent(JSONObject event) {
        final String script = EVENT_FUNCTION + "(" + event + ")";
        log.verbose(script);
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                for (FrameView frame : frames.values()) {
                    if (frame instanceof WebFrameView) ((WebFrameView) frame).evaluateJavascript(script, null);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) delivery.run();
        else mainHandler.post(delivery);
    }
}
