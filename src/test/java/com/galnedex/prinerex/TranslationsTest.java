/*
 * Starts the app with a French locale and an already written cache, then checks texts from the
 * bridge and from the Dictionary, and checks that the cache file now holds the downloaded
 * start/dictionary.json. With the language server made unreachable, it checks the empty start-up
 * dictionary and then that MainActivity.initDictionary reads a cache written afterwards.
 */
package com.galnedex.prinerex;

import static org.junit.Assert.*;

import com.engine.core.Dictionary;
import com.engine.core.utils.sConfig;
import com.engine.core.utils.sFile;
import com.galnedex.prinerex.start.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Translations: the dictionary (start/dictionary.json on the language server) is downloaded at start, cached, read from
 * the cache when the server can't be reached, and missing or empty texts fall back to English.
 */
@RunWith(RobolectricTestRunner.class)
public class TranslationsTest {
    private AppHarness h;

    @After
    public void tearDown() throws Exception {
        if (h != null) h.stop();
    }

    @Test
    @Config(qualifiers = "fr")
    public void downloadReplacesTheCacheAndMissingTextsFallBackToEnglish() throws Exception {
        String cache = sFile.getPath("dictionary.json");
        // An outdated cache, so the comparison at the end can only pass if the download replaced
        // it.
        sFile.writeString(cache, "{\"scan\":{\"en\":\"Old\"}}");
        h = new AppHarness().start(true);
        assertEquals("fr", sConfig.language);
        Dictionary d = h.activity.dictionary;
        assertEquals("the page's text", "Rechercher", h.bridge("getTranslation", "scan"));
        assertEquals("empty French text", "Connect", d.get("connect"));
        assertEquals("missing French text", "Drive", d.get("drive"));
        // After start-up the cache must equal the project's start/dictionary.json, both read as
        // UTF-8 text.
        assertEquals(new String(Files.readAllBytes(Paths.get("start/dictionary.json")), StandardCharsets.UTF_8),
                sFile.readString(cache));
    }

    @Test
    public void unreachableServerLeavesTheCacheToAnswer() throws Exception {
        String setting = AppHarness.languageServerUnreachable();
        try {
            h = new AppHarness().start(true);
            // no server and no cache: the app starts with its empty dictionary
            assertFalse(h.activity.dictionary instanceof SBDictionary);
            assertNull(h.activity.dictionary.get("scan"));

            sFile.writeString(sFile.getPath("dictionary.json"), "{\"scan\":{\"en\":\"Cached\"}}");
            // Runs the dictionary set-up again, which now finds the cache written just above.
            MainActivity.initDictionary();
            assertEquals("Cached", h.activity.dictionary.get("scan"));
        } finally {
            // Restores the URL returned by languageServerUnreachable, so later tests can reach the
            // language server.
            com.galnedex.prinerex.utils.sConfig.HTTP_APPLANG_URL = setting;
        }
    }
}
