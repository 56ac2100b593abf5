/*
 * Connects hubs of several families and sends drive and tone actions, then waits for the exact
 * command bytes each hub should receive. One test drives all five families in a single drive call
 * after drive_start. Another covers zero and stop levels on three families. A third puts a LEGO
 * colour/proximity sensor into IR transmitter mode and drives IR channels through it. The last
 * sends a WeDo 2.0 tone with and without a duration.
 */
package com.galnedex.prinerex;

import com.galnedex.prinerex.sim.SimPeripheral;

import org.junit.Test;

/** Drive (drive, drive_start, drive_stop, drive_ir) and tone (wedo2_play_tone): the bytes each hub receives. */
public class DriveTest extends AppTestBase {
    /**
     * Builds one drive entry in the single-quoted JSON that call() accepts. The level is passed
     * through unchanged, so negative values and values above 100 reach the app as written.
     */
    private static String value(String address, int channel, int level, boolean inverse) {
        return "{'address':'" + address + "','channel':" + channel + ",'level':" + level + ",'inverse':" + inverse + "}";
    }

    @Test
    public void driveReachesEveryFamily() {
        SimPeripheral brick = Hubs.prinerex(), lego = Hubs.lego(LEGO, Hubs.CONTROL_PLUS_HUB), wedo = Hubs.wedo2(WEDO),
                bw = Hubs.buwizz(BW), bw3 = Hubs.buwizz3(BW3);
        Hubs.connectAll(h, brick, lego, wedo, bw, bw3);
        call("{'action':'drive_start','address':'" + BRICK + "'}");
        call("{'action':'drive','values':[" + value(BRICK, 1, 128, true) + "," + value(LEGO, 0, 50, false) + ","
                + value(WEDO, 0, -50, false) + "," + value(BW, 1, 127, true) + "," + value(BW3, 4, -100, false) + "]}");
        Hubs.awaitWrite(h, brick, "01010180");             // channel 1, backward, 128 of 255
        Hubs.awaitWrite(h, lego, "0800810010510032");      // StartPower port 0, 50 %
        Hubs.awaitWrite(h, wedo, "010101ce");              // app port 0 is hub port 1, -50 %
        Hubs.awaitWrite(h, bw, "10007f000002");            // SpeedCommand, direction bit of port 1
        Hubs.awaitWrite(h, bw3, "31" + "00".repeat(16) + "64001000"); // MotorDataCommand, PF port 4 backward
        // After drive_stop the brick still takes a drive, as the write awaited next shows.
        call("{'action':'drive_stop','address':'" + BRICK + "'}");
        call("{'action':'drive','values':[" + value(BRICK, 3, 255, false) + "]}");
        Hubs.awaitWrite(h, brick, "010300ff");
    }

    @Test
    public void stopLevelsBrakeOrCoast() {
        SimPeripheral brick = Hubs.prinerex(), lego = Hubs.lego(LEGO, Hubs.CONTROL_PLUS_HUB), wedo = Hubs.wedo2(WEDO);
        Hubs.connectAll(h, brick, lego, wedo);
        // Level 0 goes to the brick and the WeDo hub and 127 goes to the LEGO hub, all in one
        // call, and each family gets its own stop bytes.
        call("{'action':'drive','values':[" + value(BRICK, 2, 0, false) + "," + value(LEGO, 1, 127, false) + ","
                + value(WEDO, 1, 0, false) + "]}");
        Hubs.awaitWrite(h, brick, "0002");                 // the brick brakes on 0
        Hubs.awaitWrite(h, lego, "080081011051007f");      // 127 stops, then brakes
        Hubs.awaitWrite(h, wedo, "0201017f");
        call("{'action':'drive','values':[" + value(BRICK, 2, 2, false) + "]}");
        Hubs.awaitWrite(h, brick, "01020000");             // and coasts on 2
    }

    @Test
    public void driveIrReachesTheIrTransmitter() {
        SimPeripheral lego = Hubs.lego(LEGO, Hubs.CONTROL_PLUS_HUB);
        Hubs.connectAll(h, lego);
        call("{'action':'set_sensor_active','address':'" + LEGO + "','port':1,'type':'LegoBoostColorProximitySensor',"
                + "'start':'IR_TRANSMITTER','active':true}");
        // drive_ir is sent only after this mode write has been seen, so port 1 is already in
        // transmitter mode when the IR commands come.
        Hubs.awaitWrite(h, lego, "0a00410107ffff7f7f00");  // port 1 in mode 7, no notifications
        // Port 0 has no transmitter; port 1 drives IR channel 2: output A +50 %, B -100 %.
        call("{'action':'drive_ir','values':[{'address':'" + LEGO + "','0':{'channel':0,'0':10,'1':10},"
                + "'1':{'channel':2,'0':50,'1':-100}}]}");
        Hubs.awaitWrite(h, lego, "090081010051079406");
        // The expected value below differs from the previous one in a single byte, so output A
        // keeps the value it was given by the earlier call.
        call("{'action':'drive_ir','values':[{'address':'" + LEGO + "','1':{'channel':2,'1':70}}]}"); // one output
        Hubs.awaitWrite(h, lego, "090081010051075406");  // only output B changes, to +70 %
    }

    @Test
    public void wedo2PlaysTone() {
        SimPeripheral wedo = Hubs.wedo2(WEDO);
        Hubs.connectAll(h, wedo);
        // The first tone has no 'ms'. The test waits only for the 250 ms write, so it never checks
        // what that first call sends.
        call("{'action':'wedo2_play_tone','address':'" + WEDO + "','freq':440}");
        call("{'action':'wedo2_play_tone','address':'" + WEDO + "','freq':440,'ms':250}");
        Hubs.awaitWrite(h, wedo, "050204b801fa00");        // piezo port 5, 440 Hz, 250 ms
    }
}
