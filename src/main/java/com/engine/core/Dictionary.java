package com.engine.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Translations of the app texts, by key.
 */
public class Dictionary {
    private final Map<String, String> translations = new HashMap<>();

    public void set(String key, String translation) {
        translations.put(key, translation);
    }

    /** The translation of the key, or null when there is none. */
    public String get(String key) {
        return translations.get(key);
    }
}
