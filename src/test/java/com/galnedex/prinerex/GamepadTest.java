/*
 * Feeds Android input events and LEGO remote notifications into the running app under Robolectric,
 * then reads the results from PRINEREX_TICK events. The first test sends gamepad and keyboard key
 * events and a joystick motion to the activity, and reads the gamepad's keys and axes from a tick.
 * The second connects a simulated Powered Up remote, waits for the app to set up both button
 * ports, sends button notifications and reads the remote's control values.
 */
package com.galnedex.prinerex;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.galnedex.prinerex.sim.SimPeripheral;
import com.galnedex.prinerex.start.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.function.Predicate;

/**
 * Each test creates and starts its own AppHarness, so h stays null if a test fails before that
 * point, and tearDown checks for this.
 */
@RunWith(RobolectricTestRunner.class)
public class GamepadTest {
    private static final String REMOTE = "90:84:2B:00:00:42";
    private AppHarness h;

    @After
    public void tearDown() {
        // The simulated hubs are stopped and disconnected before the harness stops.
        Hubs.stopAll();
        if (h != null) h.stop();
    }

    private JSONObject tick(Predicate<JSONObject> test) {
        // Waits up to 5 s for a tick that passes test, and fails the test if none comes.
        JSONObject t = h.await("PRINEREX_TICK", test, 5000);
        assertNotNull("no such tick", t);
        return t;
    }

    private static JSONObject keys(JSONObject tick) {
        JSONObject keys = tick.optJSONObject("gamepad").optJSONObject("keys");
        // If there is no keys object, an empty one is returned, so optBoolean on it gives its
        // default value.
        return keys == null ? new JSONObject() : keys;
    }

    private static KeyEvent key(int action, int code, int source) {
        long now = SystemClock.uptimeMillis();
        // Repeat count 0, meta state 0, device id 1, scan code 0 and flags 0. Only the action, key
        // code and source vary between calls.
        return new KeyEvent(now, now, action, code, 0, 0, 1, 0, 0, source);
    }

    @Test
    public void gamepadKeysAndAxesReachTheTicks() throws Exception {
        h = new AppHarness().start(true);
        assertTrue(h.activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD)));
        // The A press must show up in a tick before the motion event is sent.
        tick(e -> keys(e).optBoolean("A"));

        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, -0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_RTRIGGER, 1f);
        long now = SystemClock.uptimeMillis();
        // One pointer with X at -0.5 and the right trigger at 1, from a joystick source, is read
        // later as axes x and rtrigger.
        MotionEvent move = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1, 1, 1, 0,
                InputDevice.SOURCE_JOYSTICK, 0);
        assertTrue(h.activity.dispatchGenericMotionEvent(move));
        // A keyboard's key is not the gamepad's.
        h.activity.dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B, InputDevice.SOURCE_KEYBOARD));
        h.activity.dispatchKeyEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, InputDevice.SOURCE_GAMEPAD));
        // With a default of true, a tick that has no A entry does not count as a release, so this
        // waits until A is present and false.
        JSONObject pad = tick(e -> !keys(e).optBoolean("A", true)).getJSONObject("gamepad");
        assertEquals(-0.5, pad.getJSONObject("axes").getDouble("x"), 0);
        assertEquals(1, pad.getJSONObject("axes").getDouble("rtrigger"), 0);
        // The B key came from a keyboard source and is not among the gamepad keys.
        assertFalse(pad.toString(), pad.getJSONObject("keys").has("B"));
    }

    @Test
    public void poweredUpRemoteButtonsAreGamepadAxes() throws Exception {
        h = new AppHarness().start(true);
        SimPeripheral remote = Hubs.lego(REMOTE, Hubs.POWERED_UP_REMOTE);
        h.call("prinerex", "{\"action\":\"scan_start\"}");
        // The first change event that names the remote's hub type ends the wait, before connect is
        // called.
        assertNotNull(h.await("PRINEREX_CHANGES", e -> e.toString().contains("LEGO_POWERED_UP_REMOTE_CONTROL_HUB"), 5000));
        h.call("prinerex", "{\"action\":\"connect\",\"address\":\"" + REMOTE + "\"}");
        assertNotNull(h.await("PRINEREX_CHANGES", e -> "CONNECTED".equals(e.optString("change_type")), 5000));
        // Both button ports are set up to notify (mode 0, delta 1), then the hub reports them.
        String left = Hubs.LEGO_CHR + " 0a004100000100000001", right = Hubs.LEGO_CHR + " 0a004101000100000001";
        long end = System.currentTimeMillis() + 5000;
        // Polls every 10 ms for up to 5 s until both port setup writes have been seen. pump lets
        // the app process BLE callbacks in between.
        while (!(Hubs.writes(remote).contains(left) && Hubs.writes(remote).contains(right)) && System.currentTimeMillis() < end)
            h.pump(10);
        assertTrue(Hubs.writes(remote).toString(), Hubs.writes(remote).contains(left) && Hubs.writes(remote).contains(right));
        // The left button reports 0x01 and the right reports 0xff. The tick shows 1 and -1, so the
        // app reads the byte as signed.
        remote.sendNotification(Hubs.LEGO_CHR, Hubs.bytes(0x05, 0x00, 0x45, 0x00, 0x01));
        remote.sendNotification(Hubs.LEGO_CHR, Hubs.bytes(0x05, 0x00, 0x45, 0x01, 0xff));
        tick(e -> {
            JSONObject d = e.optJSONObject("devices").optJSONObject(REMOTE);
            return d != null && d.optInt("leftcontrol") == 1 && d.optInt("rightcontrol") == -1;
        });
    }
}
