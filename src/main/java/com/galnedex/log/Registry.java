package com.galnedex.log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the messages of every LogWriter to the registered loggers.
 */
public class Registry {
    private static final List<LevelSetLog> loggers = new CopyOnWriteArrayList<>();

    public static void register(LevelSetLog logger) {
        loggers.add(logger);
    }

    static void write(Object caller, String level, String message) {
        StackTraceElement ste = callSite();
        for (LevelSetLog logger : loggers) logger.log(ste, caller, level, message);
    }

    /** The first stack frame outside the logging classes. */
    private static StackTraceElement callSite() {
        for (StackTraceElement ste : new Throwable().getStackTrace()) {
            String name = ste.getClassName();
            if (!name.equals(Registry.class.getName()) && !name.equals(LogWriter.class.getName())) return ste;
        }
        return null;
    }
}
