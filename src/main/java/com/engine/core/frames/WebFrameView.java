package com.engine.core.frames;

import android.annotation.SuppressLint;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.engine.core.Config;
import com.engine.core.Control;
import com.engine.core.Main;
import com.engine.core.helpers.ApiCall;
import com.engine.core.log.log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A frame showing a page of the app's assets. The view itself is the page's bridge, reachable in
 * JavaScript as JS_NAME: {@code engine.call("prinerex", JSON.stringify({action: "scan_start"}))}.
 */
public class WebFrameView extends WebView implements FrameView {
    /** Name of the bridge object in the page. */
    public static final String JS_NAME = "engine";

    /** Whether pages split their requests into chunks; the page reads it through isJavascriptChunkRequest(). */
    public static boolean javascriptChunkRequest = true;

    protected final JSONObject frameConfig;
    private final String frameId;
    private boolean loaded;

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    public WebFrameView(Control control, JSONObject frameConfig) throws JSONException {
        super(control);
        this.frameConfig = frameConfig;
        frameId = frameConfig.getString("id");
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, JS_NAME);
    }

    @Override
    public String getFrameId() {
        return frameId;
    }

    public JSONObject getFrameConfig() {
        return frameConfig;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Loads file:///android_asset/ + the frame config's "url". */
    public void loadByConfig(Config appConfig, JSONObject frameConfig) throws JSONException {
        loadUrl("file:///android_asset/" + frameConfig.getString("url"));
        loaded = true;
    }

    @JavascriptInterface
    public boolean isJavascriptChunkRequest() {
        return javascriptChunkRequest;
    }

    /** A named value of the app (Main.vars), or null. */
    @JavascriptInterface
    public String getVar(String name) {
        return Main.instance.vars.get(name);
    }

    /** The translation of the key in the app's dictionary, or null. */
    @JavascriptInterface
    public String getTranslation(String key) {
        return Control.instance.dictionary.get(key);
    }

    /**
     * A page's call: hands the JSON object to the api registered under the name in
     * Control.apiCalls, with this frame as origin and target.
     */
    @JavascriptInterface
    public void call(String api, String json) {
        ApiCall target = Control.instance.apiCalls.get(api);
        if (target == null) {
            log.error("unknown api " + api);
            return;
        }
        try {
            target.callFromFrame(this, this, new JSONObject(json));
        } catch (JSONException e) {
            log.error(e);
        }
    }
}
