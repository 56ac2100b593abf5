/*
 * Advertises simulated peripherals of every supported family and checks what scan_start makes of
 * them. For each device it expects a PRINEREX_CHANGES event of type AVAILABLE naming the device
 * type, a visible flag, and an instance of the matching state class in prinerex.devices, keyed by
 * address. The second test follows one hub through going silent (NOTAVAILABLE), advertising again
 * (AVAILABLE again), scan_stop (kept but invisible) and a fresh scan. The change helper matches on
 * both change_type and the address inside data, and other tests in the package use it too.
 */
package com.galnedex.prinerex;

import com.galnedex.prinerex.prinerex.devices.BuWizz3State;
import com.galnedex.prinerex.prinerex.devices.BuWizzState;
import com.galnedex.prinerex.prinerex.devices.LegoBoostMoveHubState;
import com.galnedex.prinerex.prinerex.devices.LegoControlPlusHubState;
import com.galnedex.prinerex.prinerex.devices.LegoPoweredUpHubState;
import com.galnedex.prinerex.prinerex.devices.LegoPoweredUpRemoteControlState;
import com.galnedex.prinerex.prinerex.devices.LegoState;
import com.galnedex.prinerex.prinerex.devices.LegoWeDo2State;
import com.galnedex.prinerex.prinerex.devices.PrineRexLightState;
import com.galnedex.prinerex.prinerex.devices.PrineRexPlusState;
import com.galnedex.prinerex.prinerex.devices.PrineRexState;
import com.galnedex.prinerex.sim.SimPeripheral;
import com.galnedex.prinerex.start.AppHarness;

import org.json.JSONObject;
import org.junit.Test;

import static org.junit.Assert.*;

/** Scan: scan_start / scan_stop, the state class of each family, AVAILABLE and NOTAVAILABLE. */
public class ScanTest extends AppTestBase {
    /**
     * Waits up to timeoutMs for a change event of the given type about the given address, and
     * returns null when none comes.
     */
    static JSONObject change(AppHarness h, String type, String address, long timeoutMs) {
        return h.await("PRINEREX_CHANGES", e -> type.equals(e.optString("change_type"))
                && address.equals(e.optJSONObject("data").optString("address")), timeoutMs);
    }

    private void found(String address, Class<?> state, String deviceType) throws Exception {
        JSONObject e = change(h, "AVAILABLE", address, 5000);
        assertNotNull("no AVAILABLE for " + deviceType, e);
        assertEquals(deviceType, e.getJSONObject("data").getString("device_type"));
        assertTrue(e.getJSONObject("data").getBoolean("visible"));
        // The address is the assert message, so a failure names the device whose state class is
        // wrong.
        assertEquals(address, state, h.activity.prinerex.devices.get(address).getClass());
    }

    @Test
    public void eachFamilyBecomesItsState() throws Exception {
        Hubs.prinerex();
        // The checks against getBricks below read this brick's advertised values back as hardware
        // 11 and firmware 30.
        Hubs.brick("00:11:22:33:44:0B", 0, 11, 30);
        Hubs.brick("00:11:22:33:44:01", 1, 1, 12);
        Hubs.lego("90:84:2B:00:00:80", Hubs.CONTROL_PLUS_HUB);
        Hubs.lego("90:84:2B:00:00:40", Hubs.BOOST_MOVE_HUB);
        Hubs.lego("90:84:2B:00:00:41", Hubs.POWERED_UP_HUB);
        Hubs.lego("90:84:2B:00:00:42", Hubs.POWERED_UP_REMOTE);
        Hubs.lego("90:84:2B:00:00:20", Hubs.DUPLO_TRAIN);
        Hubs.wedo2("A0:E6:F8:00:00:02");
        Hubs.buwizz("50:FA:AB:00:00:03");
        Hubs.buwizz3("50:FA:AB:00:00:04");
        SimPeripheral phone = new SimPeripheral(AppHarness.app(), "12:34:56:78:9A:BC");
        // This advertiser sends only a flags entry and the name "Phone"; the getBricks check below
        // asserts it produces no device.
        phone.advertise(Hubs.bytes(2, 1, 6, 6, 9, 'P', 'h', 'o', 'n', 'e'));
        phone.startAdvertising(300);
        // The finally block stops this extra advertiser even when an assertion fails.
        try {
            h.call("prinerex", "{\"action\":\"scan_start\"}");
            assertTrue(h.activity.prinerex.isScanning);
            found(BRICK, PrineRexState.class, "PRINEREX");
            found("00:11:22:33:44:0B", PrineRexPlusState.class, "PRINEREX");
            found("00:11:22:33:44:01", PrineRexLightState.class, "PRINEREX_LIGHT");
            found("90:84:2B:00:00:80", LegoControlPlusHubState.class, "LEGO_CONTROL_PLUS_HUB");
            found("90:84:2B:00:00:40", LegoBoostMoveHubState.class, "LEGO_BOOST_MOVE_HUB");
            found("90:84:2B:00:00:41", LegoPoweredUpHubState.class, "LEGO_POWERED_UP_HUB");
            found("90:84:2B:00:00:42", LegoPoweredUpRemoteControlState.class, "LEGO_POWERED_UP_REMOTE_CONTROL_HUB");
            found("90:84:2B:00:00:20", LegoState.class, "LEGO");
            found("A0:E6:F8:00:00:02", LegoWeDo2State.class, "LEGO_WEDO_2_HUB");
            found("50:FA:AB:00:00:03", BuWizzState.class, "BUWIZZ_HUB");
            found("50:FA:AB:00:00:04", BuWizz3State.class, "BUWIZZ3_HUB");
            // The brick's version comes from its advertisement; an unknown advertiser makes no device.
            JSONObject bricks = new JSONObject((String) h.bridge("getBricks"));
            // Eleven entries: the default brick, the two bricks, five LEGO hubs, the WeDo 2.0 hub
            // and two BuWizz hubs; the phone adds none.
            assertEquals(11, bricks.length());
            assertEquals(30, bricks.getJSONObject("00:11:22:33:44:0B").getInt("firmware"));
            assertEquals(11, bricks.getJSONObject("00:11:22:33:44:0B").getInt("hardware"));
            assertFalse(bricks.has("12:34:56:78:9A:BC"));
        } finally {
            phone.stopAdvertising();
        }
    }

    @Test
    public void unseenTurnsNotAvailableAndStopHidesAll() throws Exception {
        Hubs.prinerex();
        SimPeripheral lego = Hubs.lego("90:84:2B:00:00:01", Hubs.CONTROL_PLUS_HUB);
        h.call("prinerex", "{\"action\":\"scan_start\"}");
        assertNotNull(change(h, "AVAILABLE", BRICK, 5000));
        assertNotNull(change(h, "AVAILABLE", lego.getAddress(), 5000));

        // Silent for longer than PRINEREX_LAST_SEEN_INTERVAL: NOTAVAILABLE; the advertising brick stays.
        lego.stopAdvertising();
        // The wait is longer than the 5000 ms allowed for AVAILABLE, so the silent hub has time to
        // pass the last-seen interval.
        JSONObject gone = change(h, "NOTAVAILABLE", lego.getAddress(), 6000);
        assertNotNull(gone);
        assertFalse(gone.getJSONObject("data").getBoolean("visible"));
        // A zero timeout cannot wait, so this checks only what has arrived so far: no change other
        // than AVAILABLE may have named the still-advertising brick.
        assertNull(h.await("PRINEREX_CHANGES", e -> !"AVAILABLE".equals(e.optString("change_type"))
                && BRICK.equals(e.optJSONObject("data").optString("address")), 0));
        // Heard again: AVAILABLE again (the scan thread, not a new find).
        h.events.clear();
        lego.startAdvertising(300);
        assertNotNull(change(h, "AVAILABLE", lego.getAddress(), 5000));
        assertTrue(h.activity.prinerex.devices.get(lego.getAddress()).visible);

        // scan_stop keeps the devices but marks them invisible, and no later pass makes them available.
        h.events.clear();
        h.call("prinerex", "{\"action\":\"scan_stop\"}");
        assertFalse(h.activity.prinerex.isScanning);
        // Lets the app run for 1.5 s, so any later scan pass would have emitted its change before
        // the checks below.
        h.pump(1500);
        JSONObject bricks = new JSONObject((String) h.bridge("getBricks"));
        assertEquals(2, bricks.length());
        assertFalse(bricks.getJSONObject(BRICK).getBoolean("visible"));
        assertFalse(bricks.getJSONObject(lego.getAddress()).getBoolean("visible"));
        // Events were cleared before scan_stop, so any change event at all since then fails here.
        assertNull(h.await("PRINEREX_CHANGES", 0));

        // A new scan finds them available again.
        h.call("prinerex", "{\"action\":\"scan_start\"}");
        assertNotNull(change(h, "AVAILABLE", BRICK, 5000));
    }
}
