/*
 * Checks, on simulated hubs, the exact bytes that reach each hub when the app gets device-setting
 * actions through call(). The first test sends set_name to four families and waits for each
 * family's own name write. The second takes each hub's write count after a first drive, then sends
 * commands meant for other families and some follow-up commands. writesAfter then shows that only
 * the follow-up commands produced writes.
 */
package com.galnedex.prinerex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.galnedex.prinerex.sim.SimPeripheral;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Device settings (set_name, set_buwizz_mode) and commands sent to a device of the wrong family. */
public class DeviceSettingsTest extends AppTestBase {
    @Test
    public void setNameWritesTheName() {
        // There is one hub of each family, and connectAll has them all CONNECTED before the first
        // set_name is sent.
        SimPeripheral brick = Hubs.prinerex(), lego = Hubs.lego(LEGO, Hubs.CONTROL_PLUS_HUB), wedo = Hubs.wedo2(WEDO),
                bw3 = Hubs.buwizz3(BW3);
        Hubs.connectAll(h, brick, lego, wedo, bw3);
        for (String address : new String[]{BRICK, LEGO, WEDO, BW3}) {
            // The name has a space on each side, but the expected bytes below begin with "Car" and
            // not a space, so the app strips the spaces before it pads the name.
            call("{'action':'set_name','address':'" + address + "','prinerex_name':' Car '}");
        }
        String car = "43617220202020";                      // "Car" padded to 7 characters
        Hubs.awaitWrite(h, brick, car);                      // the device name characteristic
        Hubs.awaitWrite(h, lego, "0c00010101" + car);        // hub property 1 (name), set
        Hubs.awaitWrite(h, wedo, car);                       // the hub's name characteristic
        // awaitWrite searches the hub's whole write list on each pass, so the order of these four
        // waits does not matter.
        Hubs.awaitWrite(h, bw3, "20" + car + "00");          // name command, ended by a 0
    }

    /** The characteristic writes after the first n, leaving out the brick's periodic connection query. */
    private static List<String> writesAfter(SimPeripheral p, int n) {
        List<String> out = new ArrayList<>();
        List<SimPeripheral.Write> writes = p.getWrites();
        for (SimPeripheral.Write w : writes.subList(n, writes.size())) {
            // Any write that targets a descriptor has a non-null descriptor and is skipped, and so
            // is a write whose whole value is 05. Because n was read earlier from
            // getWrites().size(), subList starts at the first write made after that count.
            if (w.descriptor == null && !SimPeripheral.hex(w.value).equals("05")) out.add(SimPeripheral.hex(w.value));
        }
        return out;
    }

    @Test
    public void buwizzModeAndWrongFamilyCommands() {
        SimPeripheral brick = Hubs.prinerex(), lego = Hubs.lego(LEGO, Hubs.CONTROL_PLUS_HUB), bw = Hubs.buwizz(BW);
        Hubs.connectAll(h, brick, lego, bw);
        call("{'action':'drive','values':[{'address':'" + BRICK + "','channel':0,'level':255,'inverse':false},"
                + "{'address':'" + LEGO + "','channel':0,'level':10,'inverse':false}]}");
        // Both first drives must have landed before the counts are taken, or they would show up in
        // the lists compared at the end.
        Hubs.awaitWrite(h, brick, "010000ff");
        Hubs.awaitWrite(h, lego, "080081001051000a");
        // These counts mark where each hub's history stands before the wrong-family commands are
        // sent.
        int nBrick = brick.getWrites().size(), nLego = lego.getWrites().size(), nBw = bw.getWrites().size();
        // Each address gets all three commands, and the final assertions show that none of them
        // produced a write on these hubs.
        for (String a : new String[]{BRICK, LEGO, BW}) {
            call("{'action':'set_led_color_rgb_port','address':'" + a + "','port':1,'red':9}");
            call("{'action':'drive_light','values':[{'address':'" + a + "','values':[9]}]}");
            call("{'action':'wedo2_play_tone','address':'" + a + "','freq':440,'ms':9}");
        }
        call("{'action':'set_buwizz_mode','address':'" + BRICK + "','mode':1}");
        call("{'action':'set_buwizz_mode','address':'" + LEGO + "','mode':1}");
        call("{'action':'motor_position','address':'" + BRICK + "','port':0,'position':9}");
        call("{'action':'set_led_color_rgb','address':'" + BRICK + "','red':9}");
        call("{'action':'set_led_color_id','address':'" + BW + "','id':9}");
        // In the other test BuWizz 3 received a name write, but this BuWizz hub gets set_name and
        // writes nothing.
        call("{'action':'set_name','address':'" + BW + "','prinerex_name':'Car'}");
        // The next commands still work, and nothing else reached the hubs.
        call("{'action':'set_buwizz_mode','address':'" + BW + "','mode':3}");
        call("{'action':'drive','values':[{'address':'" + BRICK + "','channel':0,'level':-255,'inverse':false},"
                + "{'address':'" + LEGO + "','channel':0,'level':20,'inverse':false}]}");
        // The wrong-family commands were called before these, so waiting for the follow-up writes
        // gives them time to have written anything before the lists are compared.
        Hubs.awaitWrite(h, bw, "1103");
        Hubs.awaitWrite(h, brick, "010001ff");
        Hubs.awaitWrite(h, lego, "0800810010510014");
        assertEquals(Collections.singletonList("1103"), writesAfter(bw, nBw));
        assertEquals(Collections.singletonList("010001ff"), writesAfter(brick, nBrick));
        assertEquals(Collections.singletonList("0800810010510014"), writesAfter(lego, nLego));
        // The mode must also show up in the app's per-device tick state, not only as the 1103
        // write.
        assertNotNull(h.await("PRINEREX_TICK", e -> e.optJSONObject("devices").optJSONObject(BW) != null
                && e.optJSONObject("devices").optJSONObject(BW).optInt("bwMode") == 3, 5000));
    }
}
