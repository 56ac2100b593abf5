/*
 * Sends light and LED actions to simulated hubs and checks the bytes each one receives. levels()
 * replays a light brick's LED command writes into a map from channel to level, where later writes
 * override earlier ones. The first test uses it to wait for the combined result of drive_light and
 * drive_light_mono. The second checks mode switches and colour writes on LEGO, WeDo 2.0 and BuWizz
 * 3 hubs.
 */
package com.galnedex.prinerex;

import static org.junit.Assert.assertEquals;

import com.galnedex.prinerex.sim.SimPeripheral;

import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/** Lights: drive_light, drive_light_mono, set_led_color_rgb, set_led_color_rgb_port, set_led_color_id. */
public class LightsTest extends AppTestBase {
    static final String LIGHT = "00:11:22:33:44:01";

    /** The output levels the light brick was last set to, from its LED commands [0x02, (channel, level)...]. */
    private static Map<Integer, Integer> levels(SimPeripheral p) {
        Map<Integer, Integer> levels = new HashMap<>();
        for (SimPeripheral.Write w : p.getWrites()) {
            if (w.descriptor == null && w.characteristic.equals(Hubs.BRICK_COMMAND) && w.value[0] == 2) {
                // Pairs are read from index 1, and a trailing byte without a partner is skipped.
                // The level is masked to 0 to 255, while the channel keeps its signed value.
                for (int i = 1; i + 1 < w.value.length; i += 2) levels.put((int) w.value[i], w.value[i + 1] & 0xff);
            }
        }
        return levels;
    }

    @Test
    public void lightBrickTakesLevels() {
        // Product 1 makes this a Light brick.
        SimPeripheral light = Hubs.brick(LIGHT, 1, 1, 12);
        Hubs.connectAll(h, light);
        call("{'action':'drive_light','values':[{'address':'" + LIGHT + "','values':[255,128,0]}]}");
        call("{'action':'drive_light_mono','address':'" + LIGHT + "','channel':4,'power':0.5}");
        // Channels 0 to 2 come from the list order, and power 0.5 on channel 4 is expected as
        // level 128.
        Map<Integer, Integer> expected = Map.of(0, 255, 1, 128, 2, 0, 4, 128);
        long end = System.currentTimeMillis() + 5000;
        while (!levels(light).equals(expected) && System.currentTimeMillis() < end) h.pump(10);
        assertEquals(Hubs.writes(light).toString(), expected, levels(light));
    }

    @Test
    public void hubLedsTakeRgbAndColorIndex() {
        SimPeripheral lego = Hubs.lego(LEGO, Hubs.CONTROL_PLUS_HUB), wedo = Hubs.wedo2(WEDO), bw3 = Hubs.buwizz3(BW3);
        Hubs.connectAll(h, lego, wedo, bw3);
        call("{'action':'set_led_color_rgb','address':'" + LEGO + "','red':255,'green':128,'blue':0}");
        // A mode write to port 0x32 comes before each colour write of the other kind: RGB here,
        // index mode further down.
        Hubs.awaitWrite(h, lego, "0a00413201ffff7f7f00");  // LED port 0x32 to RGB mode
        Hubs.awaitWrite(h, lego, "0a008132005101ff8000");
        call("{'action':'set_led_color_id','address':'" + LEGO + "','id':9}");
        Hubs.awaitWrite(h, lego, "0a00413200ffff7f7f00");  // back to index mode
        Hubs.awaitWrite(h, lego, "0800813200510009");      // RED
        call("{'action':'set_led_color_rgb','address':'" + WEDO + "','red':0,'green':0,'blue':255}");
        Hubs.awaitWrite(h, wedo, "0102061701010000000200"); // LED port 6 to RGB mode
        Hubs.awaitWrite(h, wedo, "0604030000ff");
        call("{'action':'set_led_color_id','address':'" + WEDO + "','id':3}");
        Hubs.awaitWrite(h, wedo, "0102061700010000000200");
        Hubs.awaitWrite(h, wedo, "06040103");              // BLUE
        call("{'action':'set_led_color_rgb_port','address':'" + BW3 + "','port':2,'red':1,'green':2,'blue':3}");
        // Port 2's red, green and blue fill the third of four three-byte groups, and the other
        // groups and the final byte stay zero.
        Hubs.awaitWrite(h, bw3, "36" + "000000" + "000000" + "010203" + "000000" + "00");
    }
}
