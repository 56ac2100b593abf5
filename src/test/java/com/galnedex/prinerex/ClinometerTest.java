/*
 * Drives the clinometer with fake rotation-vector events and follows its PRINEREX_TICK events. The
 * test checks the pitch channel value, the drive command that value produces on the simulated
 * brick, and roll after pitch is switched off. Stopping must zero the channel and release the
 * sensor listener. A brick is scanned and connected first so the drive has a target.
 */
package com.galnedex.prinerex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.galnedex.prinerex.sim.SimPeripheral;
import com.galnedex.prinerex.start.AppHarness;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class ClinometerTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private AppHarness h;

    @After
    public void tearDown() {
        Hubs.stopAll();
        if (h != null) h.stop();
    }

    /** The phone turned by deg degrees about one of its axes (0 = x, 1 = y), as a rotation vector event. */
    private static void tilt(int axis, double deg) {
        SensorManager sensors = AppHarness.app().getSystemService(SensorManager.class);
        // A unit quaternion for one axis: for axis 0 and -40 degrees, v[0] = sin(-20°) ≈ -0.342
        // and v[3] = cos(-20°) ≈ 0.940, with the other parts 0.
        float[] v = new float[4];
        v[axis] = (float) Math.sin(Math.toRadians(deg) / 2);
        v[3] = (float) Math.cos(Math.toRadians(deg) / 2);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)).setValues(v).build());
    }

    private JSONObject tick(Predicate<JSONObject> test) {
        JSONObject t = h.await("PRINEREX_TICK", test, 5000);
        assertNotNull("no such tick", t);
        return t;
    }

    private static double channel(JSONObject tick, String name) {
        // NaN when the tick lacks the channel, so a predicate comparing with a number never
        // matches an absent channel as 0.
        return tick.optJSONObject("channels").optDouble(name, Double.NaN);
    }

    @Test
    public void phoneTiltDrivesChannelsUntilStopped() throws Exception {
        h = new AppHarness().start(true);
        SimPeripheral p = Hubs.prinerex();
        h.call("prinerex", "{\"action\":\"scan_start\"}");
        assertNotNull(h.await("PRINEREX_CHANGES", e -> e.toString().contains(ADDRESS), 5000));
        h.call("prinerex", "{\"action\":\"connect\",\"address\":\"" + ADDRESS + "\"}");
        assertNotNull(h.await("PRINEREX_CHANGES", e -> "CONNECTED".equals(e.optString("change_type")), 5000));

        h.call("prinerex", "{\"action\":\"clinometer_start\",\"args\":{\"auto_reset\":true,"
                + "\"pitch\":{\"channel\":\"p\",\"min\":1,\"max\":1},\"roll\":{\"channel\":\"r\",\"min\":1,\"max\":1}}}");
        tilt(0, 0); // the first reading is the zero of yaw and roll
        tilt(0, -40); // pitch 40 degrees: 40 * 255 / (90 - 10) = 127
        JSONObject t = tick(e -> channel(e, "p") == 127);
        // A delta of 0 requires exactly 40 degrees.
        assertEquals(40, t.getJSONObject("clinometer").getDouble("pitch"), 0);

        // The page drives the brick with the channel's value.
        int level = (int) channel(t, "p");
        h.call("prinerex", "{\"action\":\"drive\",\"values\":[{\"address\":\"" + ADDRESS
                + "\",\"channel\":0,\"level\":" + level + ",\"inverse\":false}]}");
        long end = System.currentTimeMillis() + 5000;
        // Polls the brick's writes for up to 5 s until a command ending in 7f, the 127 level sent
        // above, appears.
        while (!Hubs.writes(p).toString().contains(Hubs.BRICK_COMMAND + " 0100007f") && System.currentTimeMillis() < end)
            h.pump(10);
        // Asserted again so a timeout fails with the recorded writes as the message.
        assertTrue(Hubs.writes(p).toString(), Hubs.writes(p).toString().contains(Hubs.BRICK_COMMAND + " 0100007f"));

        // Roll is reported as roll and drives roll's channel (20 * 255 / 80 = 63); pitch switched off leaves the ticks.
        h.call("prinerex", "{\"action\":\"clinometer_status\",\"pitch\":false}");
        tilt(1, 20);
        t = tick(e -> channel(e, "r") == 63);
        assertEquals(20, t.getJSONObject("clinometer").getDouble("roll"), 0);
        assertEquals(0, t.getJSONObject("clinometer").getDouble("yaw"), 0);
        // With pitch off, the tick carries no "p" entry at all.
        assertFalse(t.toString(), t.getJSONObject("channels").has("p"));

        // Stopping zeroes the active channel (auto_reset) and lets the sensor go.
        h.events.clear();
        h.call("prinerex", "{\"action\":\"clinometer_stop\"}");
        tick(e -> channel(e, "r") == 0);
        // No listener is left registered with SensorManager after the stop.
        assertTrue(shadowOf(AppHarness.app().getSystemService(SensorManager.class)).getListeners().isEmpty());
    }
}
