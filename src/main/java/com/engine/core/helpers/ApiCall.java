package com.engine.core.helpers;

import com.engine.core.frames.FrameView;

import org.json.JSONObject;

/**
 * A named entry of the page bridge (Control.apiCalls). The json carries the "action"; answers go
 * back to the pages as events.
 */
public interface ApiCall {

    void callFromFrame(FrameView mainFrame, FrameView frame, JSONObject json);
}
