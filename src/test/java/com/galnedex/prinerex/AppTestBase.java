package com.galnedex.prinerex;

import com.galnedex.prinerex.start.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app with Bluetooth on before each test and stops it and the simulated hubs after. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static final String BRICK = "00:11:22:33:44:55", LEGO = "90:84:2B:00:00:01", WEDO = "A0:E6:F8:00:00:02",
            BW = "50:FA:AB:00:00:03", BW3 = "50:FA:AB:00:00:04";
    protected AppHarness h;

    @Before
    public void start() {
        h = new AppHarness().start(true);
    }

    @After
    public void stop() {
        Hubs.stopAll();
        h.stop();
    }

    /** Calls the "prinerex" handler with json written with single quotes. */
    protected void call(String json) {
        h.call("prinerex", json.replace('\'', '"'));
    }
}
