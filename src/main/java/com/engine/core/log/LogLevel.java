package com.engine.core.log;

import android.util.Log;

/**
 * Levels of the engine log, each with the android.util.Log priority it is written with.
 */
public enum LogLevel {
    TRACE(Log.VERBOSE),
    VERBOSE(Log.VERBOSE),
    DEBUG(Log.DEBUG),
    WARNING(Log.WARN),
    ERROR(Log.ERROR),
    FATAL(Log.ASSERT);

    public final int priority;

    LogLevel(int priority) {
        this.priority = priority;
    }
}
