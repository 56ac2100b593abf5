/*
 * Stand-in for the analytics service, which can't be had: each event is written to the log.
 */
package com.engine.core.apis;

import com.engine.core.frames.FrameView;
import com.engine.core.helpers.ApiCall;
import com.engine.core.log.log;
import com.engine.core.utils.sUtil;

import org.json.JSONObject;

/**
 * Analytics: the pages' and the app's events, written to the log.
 */
public class GA implements ApiCall {

    /** A page's call: logs its "event". */
    @Override
    public void callFromFrame(FrameView mainFrame, FrameView frame, JSONObject json) {
        doLog(sUtil.getString(json, "event"));
    }

    public void doLog(String event) {
        log.verbose("GA event=" + event);
    }
}
