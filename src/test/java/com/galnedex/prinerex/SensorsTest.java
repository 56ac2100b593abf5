/*
 * Drives sensor set-up calls (set_sensor_active, set_ports) on simulated LEGO, WeDo 2.0, brick and
 * BuWizz 3 peripherals and checks the configuration bytes the app writes. It then sends sensor
 * notifications and waits for the readings to appear in PRINEREX_TICK events. LEGO, WeDo and
 * BuWizz readings sit under devices.<address>.ports.<port>, while brick readings come as rows of
 * the tick's top-level ports array. MotorTest uses tickPort too.
 */
package com.galnedex.prinerex;

import static org.junit.Assert.assertNotNull;

import com.galnedex.prinerex.sim.SimPeripheral;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Sensors: set_sensor_active, set_ports (END_PORT_TYPE_SET) and the sensor values in PRINEREX_TICK. */
public class SensorsTest extends AppTestBase {
    /**
     * The same address that ScanTest advertises with the values 11 and 30 and expects as a
     * PrineRexPlusState.
     */
    static final String PLUS = "00:11:22:33:44:0B";

    /** The values a tick carries for one port of one device; empty when it carries none. */
    static JSONObject tickPort(JSONObject tick, String address, int port) {
        JSONObject o = tick.optJSONObject("devices");
        // Walks devices → address → ports → port number and stops at the first missing level; for
        // example, port 1 of LEGO is devices[LEGO].ports["1"].
        for (String key : new String[]{address, "ports", Integer.toString(port)}) o = o == null ? null : o.optJSONObject(key);
        // Returning an empty object rather than null lets callers chain optString or optInt, which
        // then give their defaults.
        return o == null ? new JSONObject() : o;
    }

    private void awaitTick(String what, java.util.function.Predicate<JSONObject> test) {
        assertNotNull("no tick with " + what, h.await("PRINEREX_TICK", test, 5000));
    }

    @Test
    public void legoSensorValuesReachTicks() {
        SimPeripheral lego = Hubs.lego(LEGO, Hubs.CONTROL_PLUS_HUB), wedo = Hubs.wedo2(WEDO);
        Hubs.connectAll(h, lego, wedo);
        // the hub's accelerometer (port 0x61) reads x 300 mg, y 0, z 1000 mg: tilted right
        lego.sendNotification(Hubs.LEGO_CHR, Hubs.bytes(0x0a, 0x00, 0x45, 0x61, 0x2c, 0x01, 0, 0, 0xe8, 0x03));
        awaitTick("tilt direction", e -> {
            // Tilt direction is a field of the hub itself, not of a port, so it is read directly
            // under the hub's address; the null check skips ticks that have no entry for the hub
            // yet.
            JSONObject hub = e.optJSONObject("devices").optJSONObject(LEGO);
            return hub != null && "RIGHT".equals(hub.optString("tilt_direction"));
        });
        call("{'action':'set_ports','address':'" + LEGO + "','1':{'mode':'LegoBoostColorProximitySensor','start':'COLOR'}}");
        assertNotNull(h.await("END_PORT_TYPE_SET", e -> LEGO.equals(e.optString("address")), 5000));
        Hubs.awaitWrite(h, lego, "0a004101000100000001");  // port 1, mode 0 (color), notify
        lego.sendNotification(Hubs.LEGO_CHR, Hubs.bytes(0x05, 0x00, 0x45, 0x01, 0x09));
        awaitTick("color", e -> "RED".equals(tickPort(e, LEGO, 1).optString("color")));
        call("{'action':'set_sensor_active','address':'" + LEGO + "','port':1,'type':'LegoBoostColorProximitySensor','active':false}");
        Hubs.awaitWrite(h, lego, "0a00410100ffff7f7f00");  // notifications off again

        call("{'action':'set_sensor_active','address':'" + WEDO + "','port':0,'type':'LegoWedo2TiltSensor','active':true}");
        Hubs.awaitWrite(h, wedo, "0102012200010000000001"); // app port 0 is hub port 1, type 34
        wedo.sendNotification(Hubs.WEDO2_SENSOR, Hubs.bytes(0x00, 0x01, 10, -20));
        // optDouble gives NaN when the field is missing, and NaN == 10 is false, so ticks without
        // the reading never match.
        awaitTick("tilt", e -> tickPort(e, WEDO, 0).optDouble("tilt_x") == 10 && tickPort(e, WEDO, 0).optDouble("tilt_y") == -20);
        // a stopped WeDo 2.0 sensor leaves its port free for another
        call("{'action':'set_sensor_active','address':'" + WEDO + "','port':0,'type':'LegoWedo2TiltSensor','active':false}");
        call("{'action':'set_sensor_active','address':'" + WEDO + "','port':0,'type':'LegoWedo2ProximitySensor','active':true}");
        Hubs.awaitWrite(h, wedo, "0102012300010000000001"); // type 0x23
    }

    @Test
    public void brickAndBuWizz3PortsReachTicks() {
        SimPeripheral plus = Hubs.brick(PLUS, 0, 11, 30), bw3 = Hubs.buwizz3(BW3);
        Hubs.connectAll(h, plus, bw3);
        call("{'action':'set_sensor_active','address':'" + PLUS + "','port':1,'type':'LegoWedoProximitySensor','active':true}");
        Hubs.awaitWrite(h, plus, "040203");                // report port 1 besides battery and temperature
        plus.sendNotification(Hubs.BRICK_COMMAND, Hubs.bytes(3, 6, 0x31, 0x12)); // channel 1 reads 0x123
        awaitTick("port reading", e -> {
            JSONArray ports = e.optJSONArray("ports");
            for (int i = 0; ports != null && i < ports.length(); i++) {
                // Each row is [address, sensor type, port, value]; the 0x123 from the notification
                // is 291 in decimal.
                if (ports.optJSONArray(i).toString().equals("[\"" + PLUS + "\",\"LegoWedoProximitySensor\",1,291]")) return true;
            }
            return false;
        });

        call("{'action':'set_sensor_active','address':'" + BW3 + "','port':2,'type':'4','active':true}");
        Hubs.awaitWrite(h, bw3, "5010101410");             // port 2 becomes a smart motor port
        // Seven header bytes followed by 32 bytes of port data; the port 2 block is placed 16
        // bytes into the port data, which fits 8-byte blocks per port.
        byte[] status = new byte[7 + 32];
        System.arraycopy(Hubs.bytes(0x01, 0, 140, 25, 0, 0, 64), 0, status, 0, 7);
        // The bytes 0xe8, 0x03 read little-endian give 0x03e8 = 1000, the motor_position the tick
        // must show.
        System.arraycopy(Hubs.bytes(4, 5, 0, 0, 0xe8, 0x03, 0, 0), 0, status, 7 + 16, 8); // port 2 at 1000
        bw3.sendNotification(Hubs.BUWIZZ3_CHR, status);
        awaitTick("motor position", e -> tickPort(e, BW3, 2).optInt("motor_position") == 1000
                && tickPort(e, BW3, 2).optInt("plugged") == 4);
    }
}
