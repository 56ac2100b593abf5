/*
 * Tests the bridge queries and the Bluetooth actions. ShadowBluetoothAdapter only flips its state,
 * so the system helper broadcasts each adapter state by hand and pumps the app. The app answers
 * those broadcasts with BLUETOOTH_* events. tearDown also puts the static BluetoothReset status
 * back to OFF, so a reset cycle does not carry into the next test.
 */
package com.galnedex.prinerex;

import static org.junit.Assert.*;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.galnedex.prinerex.helpers.BluetoothReset;
import com.galnedex.prinerex.start.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The bridge queries, and Bluetooth control with the adapter-state events. */
@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    private static final String BRICK = "00:11:22:33:44:55";
    private AppHarness h;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() throws Exception {
        h = new AppHarness().start(true);
        adapter = AppHarness.adapter();
    }

    @After
    public void tearDown() {
        Hubs.stopAll();
        h.stop();
        BluetoothReset.status = BluetoothReset.resetBluetoothStatus.OFF;
    }

    @Test
    public void answersTheBridgeQueries() throws Exception {
        // The adapter is turned off first so enablePrineRex can be seen failing, then succeeding
        // once it is back on.
        adapter.disable();
        assertEquals(false, h.bridge("isBluetoothEnabled"));
        assertEquals("no manager without Bluetooth", false, h.bridge("enablePrineRex"));
        assertEquals(false, h.bridge("isPrineRexEnabled"));
        adapter.enable();
        assertEquals(true, h.bridge("isBluetoothEnabled"));
        assertEquals(true, h.bridge("enablePrineRex"));
        assertEquals(true, h.bridge("isPrineRexEnabled"));

        // A null address and an unknown address both answer 1.
        assertEquals(1, h.bridge("getPrineRexUpdatable", (String) null));
        assertEquals(1, h.bridge("getPrineRexUpdatable", "66:55:44:33:22:11"));
        assertEquals("{}", h.bridge("getBricks"));
        scanBrick();
        assertTrue(new JSONObject((String) h.bridge("getBricks")).has(BRICK));

        assertEquals(false, h.bridge("isLogged"));
        h.call("api", "{\"action\":\"login\"}");
        assertEquals(true, h.bridge("isLogged"));
        h.call("api", "{\"action\":\"logout\"}");
        assertEquals(false, h.bridge("isLogged"));
    }

    @Test
    public void enableAndDisableReportTheAdapterState() {
        // disable only changes the adapter state; the event comes after the two broadcasts below.
        h.call("prinerex", "{\"action\":\"bluetooth_disable\"}");
        assertFalse(adapter.isEnabled());
        system(BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF);
        assertNotNull(h.await("BLUETOOTH_OFF", 5000));

        h.call("prinerex", "{\"action\":\"bluetooth_enable\"}");
        assertTrue(adapter.isEnabled());
        system(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON);
        assertNotNull(h.await("BLUETOOTH_ON", 5000));
    }

    @Test
    public void resetCyclesTheAdapterAndDropsTheBricks() throws Exception {
        scanBrick();
        h.call("prinerex", "{\"action\":\"scan_stop\"}");
        Hubs.stopAll();

        h.call("prinerex", "{\"action\":\"bluetooth_reset\"}");
        assertFalse(adapter.isEnabled());
        // The brick list is already empty at TURNING_OFF, before the adapter reports OFF.
        system(BluetoothAdapter.STATE_TURNING_OFF);
        assertEquals("{}", h.bridge("getBricks"));
        // On STATE_OFF the app enables the adapter itself; the test only checks it.
        system(BluetoothAdapter.STATE_OFF);
        assertTrue("the app turns Bluetooth back on", adapter.isEnabled());
        system(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON);
        assertNotNull(h.await("BLUETOOTH_RESET_DONE", 5000));
        List<String> names = new ArrayList<>();
        // Only BLUETOOTH_* names are kept: a reset cycle reports just RESET_DONE, with no separate
        // BLUETOOTH_OFF or BLUETOOTH_ON.
        for (JSONObject e : h.events) if (e.optString("name").startsWith("BLUETOOTH")) names.add(e.optString("name"));
        assertEquals("[BLUETOOTH_RESET_DONE]", names.toString());

        // the cycle is over: a new reset is accepted
        h.call("prinerex", "{\"action\":\"bluetooth_reset\"}");
        assertFalse(adapter.isEnabled());
    }

    /**
     * Starts the simulated brick and scans until an AVAILABLE change for BRICK arrives, or fails
     * after 5 s.
     */
    private void scanBrick() {
        Hubs.prinerex();
        h.call("prinerex", "{\"action\":\"scan_start\"}");
        assertNotNull(h.await("PRINEREX_CHANGES", e -> "AVAILABLE".equals(e.optString("change_type"))
                && BRICK.equals(e.optJSONObject("data").optString("address")), 5000));
    }

    /** Plays the system: ShadowBluetoothAdapter's enable()/disable() only set the state and broadcast nothing. */
    private void system(int... states) {
        for (int state : states)
            AppHarness.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Pumping after all broadcasts lets the app handle them before the caller asserts.
        h.pump(0);
    }
}
