package com.galnedex.prinerex.log;

import com.engine.core.log.LogLevel;
import com.engine.core.log.log;
import com.galnedex.log.LevelSetLog;

public class DriverLogger extends LevelSetLog {

    /**
     * Maps level names onto engine levels. "info" maps to VERBOSE, and any unknown name falls back
     * to DEBUG.
     */
    @Override
    protected void write(final StackTraceElement ste , final Object caller, final String level, final String message) {
        LogLevel l = LogLevel.DEBUG;
        switch ( level ) {
            case "fatal": l = LogLevel.FATAL; break;
            case "error": l = LogLevel.ERROR; break;
            case "warn": l = LogLevel.WARNING; break;
            case "info": l = LogLevel.VERBOSE; break;
            case "debug": l = LogLevel.DEBUG; break;
            case "trace": l = LogLevel.TRACE; break;
        }
        log.logWithTraceElement( ste , l, message);
    }
}
