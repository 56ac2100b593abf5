/*
 * Writes log records from the `Registry`-based logging into the engine logger. It maps each level
 * name to an engine level and keeps the caller's stack element for the trace.
 */
package com.galnedex.prinerex.log;

import com.engine.core.log.LogLevel;
import com.engine.core.log.log;
import com.galnedex.log.LevelSetLog;

public class DriverLogger extends LevelSetLog {

    @Override
    protected void write(final StackTraceElement ste , final Object caller, final String level, final String message) {
        // Unknown level names fall back to DEBUG; `info` maps to VERBOSE, not to a separate info
        // level.
        LogLevel engineLevel = LogLevel.DEBUG;
        switch ( level ) {
            case "fatal": engineLevel = LogLevel.FATAL; break;
            case "error": engineLevel = LogLevel.ERROR; break;
            case "warn": engineLevel = LogLevel.WARNING; break;
            case "info": engineLevel = LogLevel.VERBOSE; break;
            case "debug": engineLevel = LogLevel.DEBUG; break;
            case "trace": engineLevel = LogLevel.TRACE; break;
        }
        log.logWithTraceElement( ste , engineLevel, message);
    }
}
