package com.galnedex.log;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A logger that passes on only the messages whose level name ("fatal", "error", "warn", "info",
 * "debug", "trace") is in its set of active levels.
 */
public abstract class LevelSetLog {
    private final Collection<String> activeLevels = new CopyOnWriteArraySet<>();

    public Collection<String> getActiveLevels() {
        return activeLevels;
    }

    void log(StackTraceElement ste, Object caller, String level, String message) {
        if (activeLevels.contains(level)) write(ste, caller, level, message);
    }

    protected abstract void write(StackTraceElement ste, Object caller, String level, String message);
}
