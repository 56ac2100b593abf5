/*
 * Robolectric tests that start the whole app through AppHarness and check its wiring. They cover
 * the Bluetooth-enable request and its answers, the order of the analytics events, and how a
 * LogWriter error reaches the "engine" log. Each test starts its own harness in h, and tearDown
 * stops it.
 */
package com.galnedex.prinerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.util.Log;

import com.engine.core.Main;
import com.galnedex.log.LogWriter;
import com.galnedex.prinerex.frames.SBWebFrameView;
import com.galnedex.prinerex.start.AppHarness;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The start (Bluetooth request, exit), the analytics and the logger registry. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Null until a test starts the harness, which is why tearDown checks it.
     */
    private AppHarness h;

    @After
    public void tearDown() {
        if (h != null) h.stop();
    }

    @Test
    public void startsFromTheConfigAndBackStopsTheThreads() throws Exception {
        h = new AppHarness().start(true);
        SBMain main = (SBMain) Main.instance;
        assertTrue(main.frames instanceof SBFrames);
        // bridge returns an Object, so the expected value is a boxed Boolean.
        assertEquals("SBMain turns chunked requests off", false, h.bridge("isJavascriptChunkRequest"));
        // firmware vars from the raw images ble113_0_4_27 and bgm113_1_1_12_application
        assertEquals("27", h.bridge("getVar", "prinerex_firmware_4"));
        assertEquals("12", h.bridge("getVar", "prinerex_light_firmware_1"));

        MainActivity a = h.activity;
        assertTrue(a.events instanceof SBEvents);
        assertEquals(new HashSet<>(Arrays.asList("iap", "ga", "prinerex", "api")), a.apiCalls.keySet());
        assertSame(a.prinerex, a.apiCalls.get("prinerex"));
        assertSame(a.iap, a.apiCalls.get("iap"));
        assertEquals("Scan", a.dictionary.get("scan"));
        assertTrue(h.frame() instanceof SBWebFrameView);
        assertEquals("file:///android_asset/index.html", shadowOf(h.frame()).getLastLoadedUrl());
        assertNull("Bluetooth is on: nothing to ask", shadowOf(a).getNextStartedActivityForResult());

        // The threads are captured before back, so they can still be joined once the activity is
        // finishing.
        Thread tick = a.prinerex.tickThread, scan = a.prinerex.scanThread;
        assertTrue(tick.isAlive() && scan.isAlive());
        h.back();
        assertTrue(a.isFinishing());
        // The join waits at most 5 s; the isAlive checks below are what fail if a thread did not
        // end.
        tick.join(5000);
        scan.join(5000);
        assertFalse(tick.isAlive());
        assertFalse(scan.isAlive());
    }

    @Test
    public void bluetoothOffAsksToEnableItAndADenialFinishes() {
        // With Bluetooth off, the activity starts the enable request on its own.
        h = new AppHarness().start(false);
        ShadowActivity.IntentForResult asked = shadowOf(h.activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        assertEquals(SBEvents.REQUEST_BLE, asked.requestCode);
        // An OK answer keeps the activity; only the cancelled answer below finishes it.
        shadowOf(h.activity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertFalse(h.activity.isFinishing());
        shadowOf(h.activity).receiveResult(asked.intent, Activity.RESULT_CANCELED, null);
        assertTrue(h.activity.isFinishing());
    }

    @Test
    public void analyticsLogsEachLifecycleStep() {
        h = new AppHarness().start(true);
        // Stopped before reading the log, so the exit, pause and destroy events are already
        // logged; the expected list has app_exit ahead of app_pause.
        h.stop();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
            // Messages without the "GA event=" marker are skipped; the text after it is the event
            // name.
            int at = item.msg.indexOf("GA event=");
            if (at >= 0) logged.add(item.msg.substring(at + "GA event=".length()));
        }
        assertEquals(Arrays.asList("app_create", "app_resume", "app_exit", "app_pause", "app_destroy"), logged);
    }

    @Test
    public void logWriterErrorsReachTheEngineLogThroughTheRegistry() {
        // SBMain registered its DriverLogger, with every level active, when the application was created.
        new LogWriter() {
        }.error("registry error");
        // Several entries may match, and each must be an error prefixed with the calling class.
        int found = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine")) {
            if (!item.msg.endsWith("registry error")) continue;
            found++;
            assertEquals(Log.ERROR, item.type);
            assertTrue("logged for the call site: " + item.msg, item.msg.startsWith("AppTest."));
        }
        assertTrue(found > 0);
    }
}
