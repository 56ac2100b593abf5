package com.engine.core.log;

import android.util.Log;

import com.engine.core.RemoteLog;

/**
 * The engine log: writes every message to android.util.Log under one tag, prefixed with the
 * calling class, method and line.
 */
public class log {
    public static final String TAG = "engine";

    /** Remote logging; it is off in this app, so it only stops. */
    public static RemoteLog remote = new RemoteLog();

    public static void verbose(Object message) {
        write(LogLevel.VERBOSE, message);
    }

    public static void debug(Object message) {
        write(LogLevel.DEBUG, message);
    }

    public static void warning(Object message) {
        write(LogLevel.WARNING, message);
    }

    public static void error(Object message) {
        write(LogLevel.ERROR, message);
    }

    public static void fatal(Object message) {
        write(LogLevel.FATAL, message);
    }

    /**
     * Logs on behalf of the given call site.
     */
    public static void logWithTraceElement(StackTraceElement ste, LogLevel level, String message) {
        String where = ste == null ? "" : ste.getClassName().substring(ste.getClassName().lastIndexOf('.') + 1)
                + "." + ste.getMethodName() + ":" + ste.getLineNumber() + " ";
        Log.println(level.priority, TAG, where + message);
    }

    private static void write(LogLevel level, Object message) {
        String text = message instanceof Throwable ? Log.getStackTraceString((Throwable) message) : String.valueOf(message);
        logWithTraceElement(caller(), level, text);
    }

    /** The first stack frame outside this class. */
    private static StackTraceElement caller() {
        for (StackTraceElement ste : new Throwable().getStackTrace()) {
            if (!ste.getClassName().equals(log.class.getName())) return ste;
        }
        return null;
    }
}
