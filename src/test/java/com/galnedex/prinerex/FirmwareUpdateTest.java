/*
 * Runs over-the-air firmware updates on simulated bricks and checks both the events and the
 * characteristic writes. Each brick is scanned, connected with the ota flag and has its write log
 * cleared before ota_update is called. control() splits the recorded writes into control codes and
 * concatenated data, and the data is compared with firmware images read from the app's raw
 * resources. One test updates a BLE113 brick and another a BGM113 brick, which gets an apploader
 * image before the application. Two failures are also checked: an update before connecting, and an
 * update to a brick that refuses writes.
 */
package com.galnedex.prinerex;

import com.galnedex.prinerex.sim.SimPeripheral;
import com.galnedex.prinerex.start.AppHarness;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/** Firmware update: connect with "ota", then ota_update: progress, complete or failed, and the bytes on the air. */
public class FirmwareUpdateTest extends AppTestBase {
    private void scan(SimPeripheral p) {
        h.call("prinerex", "{\"action\":\"scan_start\"}");
        // Waits up to 5 s for a PRINEREX_CHANGES event that reports this address AVAILABLE.
        assertNotNull(ScanTest.change(h, "AVAILABLE", p.getAddress(), 5000));
    }

    private void connectForUpdate(SimPeripheral p) {
        h.call("prinerex", "{\"action\":\"connect\",\"ota\":true,\"address\":\"" + p.getAddress() + "\"}");
        assertNotNull(ScanTest.change(h, "CONNECTED", p.getAddress(), 5000));
        // Clearing the log here drops the writes made while connecting, so control() later sees
        // only the update's writes.
        p.clearWrites();
    }

    private void update(SimPeripheral p) {
        h.call("prinerex", "{\"action\":\"ota_update\",\"address\":\"" + p.getAddress() + "\"}");
    }

    private static byte[] raw(int id) throws Exception {
        // try-with-resources closes the resource stream. The loop copies it in 4096-byte chunks
        // until read returns -1.
        try (InputStream in = AppHarness.app().getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) != -1; ) out.write(b, 0, n);
            return out.toByteArray();
        }
    }

    /** The writes to the OTA characteristics: control codes as hex, data chunks concatenated. */
    private static List<String> control(SimPeripheral p, ByteArrayOutputStream data) {
        List<String> codes = new ArrayList<>();
        for (SimPeripheral.Write w : p.getWrites()) {
            // Writes to any other characteristic are ignored. The data stream is filled as a side
            // effect, and the returned list holds only the control codes.
            if (w.characteristic.equals(Hubs.OTA_CONTROL)) codes.add(SimPeripheral.hex(w.value));
            else if (w.characteristic.equals(Hubs.OTA_DATA)) data.write(w.value, 0, w.value.length);
        }
        return codes;
    }

    @Test
    public void ble113UpdateWritesImage() throws Exception {
        SimPeripheral p = Hubs.prinerex();
        List<JSONObject> progress = new ArrayList<>();
        // The listener is added before the scan, so it records every progress event in the order
        // it arrives.
        h.listen(e -> {
            if ("PRINEREX_OTA_PROGRESS".equals(e.optString("name"))) progress.add(e);
        });
        scan(p);
        assertEquals(0, h.bridge("getPrineRexUpdatable", p.getAddress()));

        connectForUpdate(p);
        update(p);
        JSONObject done = h.await("PRINEREX_OTA_COMPLETE", 20000);
        assertNotNull(done);
        assertEquals(p.getAddress(), done.getString("address"));
        byte[] image = raw(R.raw.ble113_0_4_27);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // There are exactly two control writes, 00 then 03, and the data written equals the whole
        // image byte for byte.
        assertEquals(List.of("00", "03"), control(p, data));
        assertArrayEquals(image, data.toByteArray());
        // Progress rises to 100 % of the image, before the completion.
        JSONObject last = progress.get(progress.size() - 1);
        assertEquals(100, last.getInt("written_percents"));
        assertEquals(image.length, last.getInt("written_bytes"));
        // The written_bytes count rises strictly at every step, with no repeats and no steps back.
        for (int i = 1; i < progress.size(); i++)
            assertTrue(progress.get(i).getInt("written_bytes") > progress.get(i - 1).getInt("written_bytes"));
        // indexOf finds the same JSONObject instances that the listener recorded, so this compares
        // their positions in the harness's event list.
        assertTrue("100 % before COMPLETE", h.events.indexOf(last) < h.events.indexOf(done));
        // The updated brick is forgotten, then found again by the running scan.
        h.events.clear();
        assertNotNull(ScanTest.change(h, "AVAILABLE", p.getAddress(), 5000));
    }

    @Test
    public void bgm113UploadsApploaderFirstAndRefusedWriteFails() throws Exception {
        // With these advertised values the app takes the two-image path, with two control pairs
        // and apploader data before application data.
        SimPeripheral p = Hubs.brick("00:11:22:33:44:0C", 0, 12, 20);
        scan(p);
        connectForUpdate(p);
        update(p);
        JSONObject done = h.await("PRINEREX_OTA_COMPLETE", 20000);
        assertNotNull(done);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Each image gets its own 00 and 03 control pair, and the data stream is the apploader
        // followed by the application.
        assertEquals(List.of("00", "03", "00", "03"), control(p, data));
        ByteArrayOutputStream expected = new ByteArrayOutputStream();
        expected.write(raw(R.raw.bgm113_0_12_30_apploader));
        expected.write(raw(R.raw.bgm113_0_12_30_application));
        assertArrayEquals(expected.toByteArray(), data.toByteArray());
        // A timeout of 0 searches only the events already received, which must include a progress
        // event at 100 %.
        assertNotNull(h.await("PRINEREX_OTA_PROGRESS", e -> e.optInt("written_percents") == 100, 0));

        // Not connected, then connected but refusing writes: both updates fail.
        h.events.clear();
        SimPeripheral refusing = Hubs.brick("00:11:22:33:44:0D", 0, 13, 20);
        scan(refusing);
        // This brick was only scanned and never connected, and the update still ends in
        // PRINEREX_OTA_FAILED.
        update(refusing);
        assertNotNull(h.await("PRINEREX_OTA_FAILED", 5000));
        // Clearing the list stops the next FAILED wait from matching the failure that was just
        // seen.
        h.events.clear();
        connectForUpdate(refusing);
        // Refusal is switched on after connecting, so the connection succeeds and only the
        // update's writes are refused.
        refusing.setRefuseWrites(true);
        update(refusing);
        JSONObject failed = h.await("PRINEREX_OTA_FAILED", 20000);
        assertNotNull(failed);
        assertEquals(refusing.getAddress(), failed.getString("address"));
        // A timeout of 0 checks that no COMPLETE event is among those received so far.
        assertNull(h.await("PRINEREX_OTA_COMPLETE", 0));
    }
}
