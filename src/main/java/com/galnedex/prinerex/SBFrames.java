/*
 * Creates frames from config. A config without a "type" becomes an SBWebFrameView, which is queued
 * for loading, stored under its "id" and added to the layout. Typed configs go to the base Frames.
 */
package com.galnedex.prinerex;

import com.engine.core.Config;
import com.engine.core.Control;
import com.engine.core.Frames;
import com.engine.core.frames.FrameView;
import com.engine.core.log.log;
import com.engine.core.utils.sUtil;
import com.galnedex.prinerex.frames.SBWebFrameView;

import org.json.JSONException;
import org.json.JSONObject;

public class SBFrames extends Frames {

    @Override
    public FrameView frameAdd(Config appConfig, JSONObject config, boolean loadNotInit) throws JSONException {
        // With no Control instance, no frame is made and null is returned.
        if (Control.instance == null) return null;
        log.debug("ADD FRAME config=" + config);

        String type = sUtil.getString(config, "type");
        String pageId = config.getString("id");
        FrameView frame = frames.get(pageId);

        // frames without a type are PrineRex web frames
        if (type == null) {
            log.debug("ADD SBFrameView");
            SBWebFrameView frameView = new SBWebFrameView(Control.instance, config);
            // Content loads now only if the config has "init" or loadNotInit is set; otherwise the
            // view is created empty.
            if (config.has("init") || loadNotInit)
                frameView.loadByConfig(appConfig, config);
            framesToLoad.add(frameView);

            frames.put(pageId, frameView);
            Control.instance.layout.addView(frameView);

            return frameView;
        } else {
            return super.frameAdd(appConfig, config, loadNotInit);
        }
    }
}
