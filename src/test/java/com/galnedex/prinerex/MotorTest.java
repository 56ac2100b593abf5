package com.galnedex.prinerex;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.galnedex.prinerex.sim.SimPeripheral;

import org.json.JSONObject;
import org.junit.Test;

/** Motor position: motor_reset, motor_position, servo drive and motor_calibration (MOTOR_CALIBRATION) on a smart motor. */
public class MotorTest extends AppTestBase {
    @Test
    public void smartMotorTakesPositions() {
        SimPeripheral lego = Hubs.lego(LEGO, Hubs.CONTROL_PLUS_HUB);
        Hubs.connectAll(h, lego);
        // The hub reports a motor (type 46) attached to port 0.
        lego.sendNotification(Hubs.LEGO_CHR, Hubs.bytes(0x0f, 0x00, 0x04, 0x00, 0x01, 0x2e, 0x00, 0, 0, 0, 0x10, 0, 0, 0, 0x10));
        assertNotNull(h.await("PRINEREX_TICK", e -> SensorsTest.tickPort(e, LEGO, 0).optInt("plugged") == 46, 5000));
        call("{'action':'motor_reset','address':'" + LEGO + "','port':0,'value':90}");
        Hubs.awaitWrite(h, lego, "0b0081001051025a000000");       // PresetEncoder 90
        call("{'action':'motor_position','address':'" + LEGO + "','port':0,'position':-180,'speed':50}");
        Hubs.awaitWrite(h, lego, "0e008100100d4cffffff32647e00"); // to -180 at 50 %, full power, hold
        // In servo mode drive levels are target positions.
        call("{'action':'set_sensor_active','address':'" + LEGO + "','port':2,'type':'LegoControlPlusLMotor',"
                + "'start':'SERVOMOTOR','active':true}");
        Hubs.awaitWrite(h, lego, "0b00810210510200000000");       // encoder zeroed
        call("{'action':'drive','values':[{'address':'" + LEGO + "','channel':2,'level':90,'inverse':false,'speed':40}]}");
        Hubs.awaitWrite(h, lego, "0e008102100d5a00000028647e00");
    }

    /** A combined speed/position value of port 0 (combination 3: speed byte, position i32 LE). */
    private static byte[] position(int p) {
        return Hubs.bytes(0x0b, 0x00, 0x46, 0x00, 0x00, 0x03, 0, p, p >> 8, p >> 16, p >> 24);
    }

    @Test
    public void calibrationFindsTheTravel() {
        SimPeripheral lego = Hubs.lego(LEGO, Hubs.CONTROL_PLUS_HUB), wedo = Hubs.wedo2(WEDO);
        Hubs.connectAll(h, lego, wedo);
        // The motor stops at +100 running forward and at -100 running backward.
        lego.setWriteListener((p, w) -> {
            String hex = SimPeripheral.hex(w.value);
            if (hex.equals("0900810010071e3200")) p.sendNotification(Hubs.LEGO_CHR, position(100));
            if (hex.equals("090081001007e23200")) p.sendNotification(Hubs.LEGO_CHR, position(-100));
        });
        call("{'action':'motor_calibration','address':'" + LEGO + "','port':0}");
        Hubs.awaitWrite(h, lego, "0500420002");                    // combined mode set-up of port 0
        JSONObject e = h.await("MOTOR_CALIBRATION", x -> LEGO.equals(x.optString("address")), 10000);
        assertNotNull(e);
        assertTrue(e.toString(), e.optBoolean("success") && e.optInt("port") == 0 && e.optInt("range") == 200);
        Hubs.awaitWrite(h, lego, "0e008100100d000000001e327e00"); // back to the middle
        // A WeDo 2.0 hub cannot run smart motor commands: the calibration reports failure.
        call("{'action':'motor_calibration','address':'" + WEDO + "','port':0}");
        e = h.await("MOTOR_CALIBRATION", x -> WEDO.equals(x.optString("address")), 5000);
        assertNotNull(e);
        assertTrue(e.toString(), !e.optBoolean("success", true) && e.optInt("range", -1) == 0);
    }
}
