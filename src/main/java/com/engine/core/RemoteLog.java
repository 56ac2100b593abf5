package com.engine.core;

/**
 * Remote logging (log.remote). It is off in this app (sConfig.LOGGING_REMOTE is false): nothing is
 * sent, so there is nothing to stop.
 */
public class RemoteLog {

    public void stopLog() {
    }
}
