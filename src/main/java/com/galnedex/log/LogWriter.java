package com.galnedex.log;

/**
 * Logging for any class: implement it and call the level methods; the messages go through the
 * Registry.
 */
public interface LogWriter {

    default void trace(String message) {
        Registry.write(this, "trace", message);
    }

    default void debug(String message) {
        Registry.write(this, "debug", message);
    }

    default void info(String message) {
        Registry.write(this, "info", message);
    }

    default void warn(String message) {
        Registry.write(this, "warn", message);
    }

    default void error(String message) {
        Registry.write(this, "error", message);
    }

    default void fatal(String message) {
        Registry.write(this, "fatal", message);
    }
}
