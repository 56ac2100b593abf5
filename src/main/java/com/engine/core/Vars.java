package com.engine.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Named string values of the app (Main.vars).
 */
public class Vars {
    private final Map<String, String> values = new HashMap<>();

    public synchronized void set(String name, String value) {
        values.put(name, value);
    }

    public synchronized String get(String name) {
        return values.get(name);
    }
}
