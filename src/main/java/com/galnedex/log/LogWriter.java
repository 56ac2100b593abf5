package com.galnedex.log;

/**
 * Logging for any class: implement it and call error(); the messages go through the
 * Registry.
 */
public interface LogWriter {
    default void error(String message) {
        Registry.write(this, "error", message);
    }
}
