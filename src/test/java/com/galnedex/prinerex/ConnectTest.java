/*
 * Runs connect, identify, reset and disconnect through the "prinerex" handler against simulated
 * peripherals. It checks the change events, the app's device state and the GATT writes the
 * peripheral records. The second test covers a brick without the remote control service and a hub
 * that never answers a connect. AppTestBase starts the app with Bluetooth on and stops the hubs
 * afterwards.
 */
package com.galnedex.prinerex;

import static org.robolectric.Shadows.shadowOf;

import com.galnedex.prinerex.sim.SimPeripheral;
import com.galnedex.prinerex.start.AppHarness;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;

/** Connect, disconnect, reset and identify, and the ways a connection fails. */
public class ConnectTest extends AppTestBase {
    /**
     * extra must start with a comma: ",\"light\":true" gives
     * {"action":"identify","address":"…","light":true}.
     */
    private void act(String action, String address, String extra) {
        h.call("prinerex", "{\"action\":\"" + action + "\",\"address\":\"" + address + "\"" + extra + "}");
    }

    private JSONObject change(String type, String address, long timeoutMs) {
        return ScanTest.change(h, type, address, timeoutMs);
    }

    /**
     * Pumps the app in 10 ms steps until the condition holds, failing with what after 5 s.
     */
    private void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(what, System.currentTimeMillis() < end);
            h.pump(10);
        }
    }

    private void scan(String address) {
        h.call("prinerex", "{\"action\":\"scan_start\"}");
        assertNotNull(change("AVAILABLE", address, 5000));
    }

    @Test
    public void connectIdentifyResetDisconnect() throws Exception {
        String a = BRICK;
        // Before any scan no address is known: each per-device action answers PRINEREX_NOT_FOUND.
        for (String action : new String[]{"connect", "disconnect", "reset", "identify"}) {
            // Cleared so each await sees only this action's PRINEREX_NOT_FOUND.
            h.events.clear();
            act(action, "AA:BB:CC:DD:EE:FF", "");
            JSONObject e = h.await("PRINEREX_NOT_FOUND", 1000);
            assertNotNull(action, e);
            assertEquals("AA:BB:CC:DD:EE:FF", e.getString("address"));
        }

        SimPeripheral p = Hubs.prinerex();
        scan(a);
        act("connect", a, "");
        JSONObject c = change("CONNECTED", a, 5000);
        assertNotNull(c);
        assertTrue(c.getJSONObject("data").getBoolean("connected"));
        assertTrue(p.isConnected());
        // Notifications of the command characteristic are switched on.
        until("CCCD write", () -> Hubs.writes(p).contains(Hubs.BRICK_COMMAND + "/" + SimPeripheral.CCCD + " 0100"));

        act("identify", a, ",\"light\":true");
        act("identify", a, ",\"light\":false");
        // The on write 0301 must come before a later off write 0300; lastIndexOf finds the last
        // off.
        until("identify writes", () -> {
            List<String> w = Hubs.writes(p);
            int on = w.indexOf(Hubs.BRICK_COMMAND + " 0301");
            return on >= 0 && w.lastIndexOf(Hubs.BRICK_COMMAND + " 0300") > on;
        });

        // reset forgets the connection state; a new connect then connects again.
        act("reset", a, "");
        // Checked without waiting: the reset clears the flag at once.
        assertFalse(new JSONObject((String) h.bridge("getBricks")).getJSONObject(a).getBoolean("connected"));
        // Cleared so the CONNECTED awaited below comes from this connect, not the first one.
        h.events.clear();
        act("connect", a, "");
        assertNotNull(change("CONNECTED", a, 5000));

        act("disconnect", a, "");
        JSONObject d = change("DISCONNECTED", a, 5000);
        assertNotNull(d);
        assertFalse(d.getJSONObject("data").getBoolean("connected"));
        // The simulated link may close after the DISCONNECTED event, so it is polled.
        until("link closed", () -> !p.isConnected());

        // Connect after disconnect, then the hub drops the link itself.
        h.events.clear();
        act("connect", a, "");
        assertNotNull(change("CONNECTED", a, 5000));
        assertTrue(p.isConnected());
        h.events.clear();
        // The peripheral drops the link itself, and the app must notice without a disconnect
        // action.
        p.disconnect();
        assertNotNull(change("DISCONNECTED", a, 5000));
        assertFalse(h.activity.prinerex.devices.get(a).connected);
    }

    @Test
    public void connectionFailures() throws Exception {
        // A brick without the remote control service: PRINEREX_NOT_AN_PRINEREX, then the connection fails.
        SimPeripheral odd = new SimPeripheral(AppHarness.app(), "00:11:22:33:44:66");
        // This peripheral offers only the device name characteristic, without the brick's command
        // service.
        odd.addCharacteristic(Hubs.GENERIC_ACCESS, Hubs.DEVICE_NAME, android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ);
        Hubs.advertiseBrick(odd, 0, 4, 17);
        // A hub that never answers the connect: the connection fails after its 5 s timeout.
        SimPeripheral mute = Hubs.lego("90:84:2B:00:00:01", Hubs.CONTROL_PLUS_HUB);
        // An interceptor that does nothing leaves the connect unanswered.
        shadowOf(mute.getDevice()).setGattConnectionInterceptor(gatt -> { });
        scan(odd.getAddress());
        assertNotNull(change("AVAILABLE", mute.getAddress(), 5000));

        // Both connects are issued before any wait, so the two failures run side by side.
        act("connect", odd.getAddress(), "");
        act("connect", mute.getAddress(), "");
        assertNotNull(h.await("PRINEREX_NOT_AN_PRINEREX", e -> odd.getAddress().equals(e.optString("address")), 5000));
        JSONObject failed = change("DISCONNECTED", odd.getAddress(), 5000);
        assertNotNull(failed);
        // The failed device is not left marked as connecting.
        assertFalse(failed.getJSONObject("data").getBoolean("connecting"));
        until("odd link closed", () -> !odd.isConnected());
        assertNull(change("CONNECTED", odd.getAddress(), 0));

        // The 8 s wait leaves room past the hub's 5 s connect timeout.
        JSONObject timedOut = change("DISCONNECTED", mute.getAddress(), 8000);
        assertNotNull(timedOut);
        assertFalse(timedOut.getJSONObject("data").getBoolean("connecting"));
        assertFalse(h.activity.prinerex.devices.get(mute.getAddress()).connected);
    }
}
