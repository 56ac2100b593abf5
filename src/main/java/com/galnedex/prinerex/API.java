package com.galnedex.prinerex;

import com.engine.core.frames.FrameView;
import com.engine.core.helpers.ApiCall;
import com.engine.core.log.log;

import org.json.JSONObject;

/**
 * The page's account calls ("api"): the page reports with the actions "login" and "logout"
 * whether it has signed a user in.
 */
public class API implements ApiCall {
    private volatile boolean logged = false;

    @Override
    public void callFromFrame(FrameView mainFrame, FrameView frame, JSONObject json) {
        String action = json.optString("action");
        switch (action) {
            case "login":
                logged = true;
                break;
            case "logout":
                logged = false;
                break;
            default:
                log.error("unknown action " + action);
        }
    }

    public boolean isLogged() {
        return logged;
    }
}
