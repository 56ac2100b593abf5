/*
 * Builds simulated BLE peripherals for each hub family the app supports. Each factory adds the
 * family's services and characteristics to a SimPeripheral and builds its advertisement from
 * length-type-value elements. start() then begins advertising and records the peripheral in a
 * shared list, which stopAll() stops and empties. connectAll, awaitWrite and writes are the
 * helpers tests use to connect hubs through an AppHarness, and to wait for or list the bytes a hub
 * received.
 */
package com.galnedex.prinerex;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;

import com.galnedex.prinerex.sim.SimPeripheral;
import com.galnedex.prinerex.start.AppHarness;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Simulated hubs of each family, advertising every 300 ms: their advertisements and GATT databases as the
 * device protocols describe them. Tests call stopAll() when done.
 */
public class Hubs {
    public static final UUID BRICK_SERVICE = UUID.fromString("6e3a0001-2d5b-4c8e-9f17-a04b3c5d7e90");
    public static final UUID BRICK_COMMAND = UUID.fromString("6e3a0002-2d5b-4c8e-9f17-a04b3c5d7e90");
    /**
     * uuid16 expands a 16-bit id into the Bluetooth base UUID.
     */
    public static final UUID GENERIC_ACCESS = uuid16(0x1800), DEVICE_NAME = uuid16(0x2a00);
    public static final UUID DEVICE_INFO = uuid16(0x180a), HARDWARE_REV = uuid16(0x2a24), FIRMWARE_REV = uuid16(0x2a26),
            SOFTWARE_REV = uuid16(0x2a28);
    public static final UUID OTA_SERVICE = UUID.fromString("1d14d6ee-fd63-4fa1-bfa4-8f47b42119f0");
    public static final UUID OTA_CONTROL = UUID.fromString("f7bf3564-fb6d-4e53-88a4-5e37e0326063");
    public static final UUID OTA_DATA = UUID.fromString("984227f3-34fc-4045-a5d0-2c581f81a153");
    public static final UUID LEGO_SERVICE = UUID.fromString("00001623-1212-efde-1623-785feabcd123");
    public static final UUID LEGO_CHR = UUID.fromString("00001624-1212-efde-1623-785feabcd123");
    public static final UUID WEDO2_HUB = wedo(0x1523), WEDO2_NAME = wedo(0x1524), WEDO2_BUTTON = wedo(0x1526),
            WEDO2_PORT_TYPE = wedo(0x1527), WEDO2_IO = wedo(0x4f0e), WEDO2_SENSOR = wedo(0x1560),
            WEDO2_INPUT = wedo(0x1563), WEDO2_OUTPUT = wedo(0x1565);
    public static final UUID BUWIZZ_SERVICE = UUID.fromString("4e050000-74fb-4481-88b3-9919b1676e93");
    public static final UUID BUWIZZ_CHR = uuid16(0x92d1);
    public static final UUID BUWIZZ3_SERVICE = UUID.fromString("500592d1-74fb-4481-88b3-9919b1676e93");
    public static final UUID BUWIZZ3_CHR = UUID.fromString("50052901-74fb-4481-88b3-9919b1676e93");

    /**
     * One of these values goes into the device byte of the LEGO advertisement built by lego().
     */
    public static final int DUPLO_TRAIN = 0x20, BOOST_MOVE_HUB = 0x40, POWERED_UP_HUB = 0x41, POWERED_UP_REMOTE = 0x42,
            CONTROL_PLUS_HUB = 0x80;

    private static final int RW = PROPERTY_READ | PROPERTY_WRITE;
    /**
     * Peripherals started and not yet stopped. Access is guarded by synchronizing on the list in
     * start() and stopAll().
     */
    private static final List<SimPeripheral> started = new ArrayList<>();

    /** An app brick: product 0 = PrineRex (hw 4 or 5, BLE113; 11 or 13 = Plus), product 1 = Light. */
    public static SimPeripheral brick(String address, int product, int hw, int fw) {
        SimPeripheral p = new SimPeripheral(AppHarness.app(), address);
        p.addCharacteristic(BRICK_SERVICE, BRICK_COMMAND, PROPERTY_WRITE | PROPERTY_NOTIFY);
        p.addCharacteristic(GENERIC_ACCESS, DEVICE_NAME, RW);
        // The device name characteristic starts with a readable value before any name is written
        // to it.
        p.setValue(DEVICE_NAME, "PrineRex".getBytes(StandardCharsets.UTF_8));
        p.addCharacteristic(OTA_SERVICE, OTA_CONTROL, PROPERTY_WRITE);
        p.addCharacteristic(OTA_SERVICE, OTA_DATA, PROPERTY_WRITE);
        return advertiseBrick(p, product, hw, fw);
    }

    /** Starts a peripheral set up by the caller advertising as an app brick (see brick()). */
    public static SimPeripheral advertiseBrick(SimPeripheral p, int product, int hw, int fw) {
        // Galnedex data (company 408): a product type record and the device identifier (address, low byte first).
        byte[] id = new byte[6];
        // The address must have six colon-separated hex parts, or the split or parseInt throws.
        String[] parts = p.getAddress().split(":");
        // For example, "00:11:22:33:44:55" gives id bytes 55 44 33 22 11 00.
        for (int i = 0; i < 6; i++) id[i] = (byte) Integer.parseInt(parts[5 - i], 16);
        // 0x98 0x01 is 408 written low byte first. Each record begins with a count of the bytes
        // that follow it: 6, then 0, product, hw, 0, fw, 0; and 7, then 2 and the six id bytes.
        // product, hw and fw each take one byte, so values above 255 lose their high bits.
        byte[] msd = concat(bytes(0x98, 0x01), bytes(6, 0, product, hw, 0, fw, 0), bytes(7, 2), id);
        // The flags element is followed by one element of type 0xff that holds the whole
        // manufacturer data block.
        return start(p, concat(bytes(2, 1, 6), element(0xff, msd)));
    }

    public static SimPeripheral prinerex() {
        return brick("00:11:22:33:44:55", 0, 4, 17);
    }

    /** A LEGO hub with the LWP service; device is one of the LEGO device numbers above. */
    public static SimPeripheral lego(String address, int device) {
        SimPeripheral p = new SimPeripheral(AppHarness.app(), address);
        p.addCharacteristic(LEGO_SERVICE, LEGO_CHR, PROPERTY_WRITE_NO_RESPONSE | PROPERTY_NOTIFY);
        // The device argument becomes the fourth byte of the manufacturer data, right after 0x97
        // 0x03 0x00.
        return start(p, concat(bytes(2, 1, 6), element(0xff, bytes(0x97, 0x03, 0x00, device, 0x06, 0x00, 0x41, 0x00))));
    }

    public static SimPeripheral wedo2(String address) {
        SimPeripheral p = new SimPeripheral(AppHarness.app(), address);
        p.addCharacteristic(WEDO2_HUB, WEDO2_NAME, RW);
        p.addCharacteristic(WEDO2_HUB, WEDO2_BUTTON, PROPERTY_READ | PROPERTY_NOTIFY);
        p.addCharacteristic(WEDO2_HUB, WEDO2_PORT_TYPE, PROPERTY_READ | PROPERTY_NOTIFY);
        p.addCharacteristic(WEDO2_IO, WEDO2_SENSOR, PROPERTY_READ | PROPERTY_NOTIFY);
        p.addCharacteristic(WEDO2_IO, WEDO2_INPUT, PROPERTY_WRITE);
        p.addCharacteristic(WEDO2_IO, WEDO2_OUTPUT, PROPERTY_WRITE);
        deviceInfo(p, FIRMWARE_REV, SOFTWARE_REV);
        // The WeDo hub advertises its hub service UUID in 128-bit form in an element of type 0x06,
        // and no manufacturer data.
        return start(p, concat(bytes(2, 1, 6), element(0x06, uuid128(WEDO2_HUB))));
    }

    public static SimPeripheral buwizz(String address) {
        SimPeripheral p = new SimPeripheral(AppHarness.app(), address);
        p.addCharacteristic(BUWIZZ_SERVICE, BUWIZZ_CHR, PROPERTY_WRITE | PROPERTY_NOTIFY);
        deviceInfo(p, FIRMWARE_REV, HARDWARE_REV);
        // The BuWizz is found by the name element of type 0x09, not by a service UUID.
        return start(p, concat(bytes(2, 1, 6), element(0x09, "BuWizz".getBytes(StandardCharsets.UTF_8))));
    }

    public static SimPeripheral buwizz3(String address) {
        SimPeripheral p = new SimPeripheral(AppHarness.app(), address);
        p.addCharacteristic(BUWIZZ3_SERVICE, BUWIZZ3_CHR, PROPERTY_WRITE | PROPERTY_NOTIFY);
        deviceInfo(p, FIRMWARE_REV, HARDWARE_REV);
        return start(p, concat(bytes(2, 1, 6), element(0x06, uuid128(BUWIZZ3_SERVICE))));
    }

    /** Stops every hub's advertising and drops its connections. */
    public static void stopAll() {
        // Locking the same list as start() keeps a hub started during cleanup from being missed or
        // added while the list is cleared.
        synchronized (started) {
            for (SimPeripheral p : started) {
                p.stopAdvertising();
                p.disconnect();
            }
            started.clear();
        }
    }

    /** The hex of each write, "uuid hex", in order. */
    public static List<String> writes(SimPeripheral p) {
        List<String> out = new ArrayList<>();
        // Write.toString gives the "uuid hex" form that GamepadTest matches against.
        for (SimPeripheral.Write w : p.getWrites()) out.add(w.toString());
        return out;
    }

    /** Scans, connects each hub through the page bridge and waits until the app reports each one CONNECTED. */
    public static void connectAll(AppHarness h, SimPeripheral... hubs) {
        // A single scan serves every hub. Each connect is sent as soon as that hub is AVAILABLE,
        // and the CONNECTED waits run only after all connects have been sent.
        h.call("prinerex", "{\"action\":\"scan_start\"}");
        for (SimPeripheral p : hubs) {
            awaitChange(h, "AVAILABLE", p);
            h.call("prinerex", "{\"action\":\"connect\",\"address\":\"" + p.getAddress() + "\"}");
        }
        for (SimPeripheral p : hubs) awaitChange(h, "CONNECTED", p);
    }

    private static void awaitChange(AppHarness h, String type, SimPeripheral p) {
        // Matching on both change type and address stops an event for another hub from ending the
        // wait.
        if (h.await("PRINEREX_CHANGES", e -> type.equals(e.optString("change_type"))
                && p.getAddress().equals(e.optJSONObject("data").optString("address")), 5000) == null)
            throw new AssertionError("no " + type + " for " + p.getAddress());
    }

    /** Pumps the app until the hub has received a characteristic write of exactly these bytes (hex), else fails. */
    public static void awaitWrite(AppHarness h, SimPeripheral p, String hex) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            for (SimPeripheral.Write w : p.getWrites()) {
                // Descriptor writes and writes with a null value are skipped. The whole value must
                // match, so bytes found inside a longer write do not count.
                if (w.descriptor == null && w.value != null && hex.equals(SimPeripheral.hex(w.value))) return;
            }
            // The deadline is checked only after a full pass over the list, so a write that
            // arrives just before the timeout is still found.
            if (System.currentTimeMillis() > end) throw new AssertionError("no write " + hex + " in " + writes(p));
            h.pump(10);
        }
    }

    public static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        // The cast keeps the low 8 bits, so 0xff becomes -1 and 256 becomes 0.
        for (int i = 0; i < values.length; i++) b[i] = (byte) values[i];
        return b;
    }

    private static void deviceInfo(SimPeripheral p, UUID... characteristics) {
        for (UUID c : characteristics) {
            p.addCharacteristic(DEVICE_INFO, c, PROPERTY_READ);
            // Every device-information characteristic listed gets the same version text.
            p.setValue(c, "1.2.3.4".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static SimPeripheral start(SimPeripheral p, byte[] advertisement) {
        p.advertise(advertisement);
        // The advertisement set above is repeated every 300 ms until stopAll() stops it.
        p.startAdvertising(300);
        synchronized (started) {
            started.add(p);
        }
        return p;
    }

    private static byte[] element(int type, byte[] data) {
        // The length byte also counts the type byte: element(1, bytes(6)) gives 02 01 06, the same
        // as the flags element written out by hand in the factories.
        return concat(bytes(data.length + 1, type), data);
    }

    private static byte[] uuid128(UUID u) {
        byte[] b = new byte[16];
        for (int i = 0; i < 8; i++) {
            // Bytes are stored least significant first. For BUWIZZ3_SERVICE, b[0] is 0x93, the
            // last byte of its text form, and b[15] is 0x50, the first.
            b[i] = (byte) (u.getLeastSignificantBits() >>> (8 * i));
            b[8 + i] = (byte) (u.getMostSignificantBits() >>> (8 * i));
        }
        return b;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static UUID uuid16(int value) {
        // For example, uuid16(0x2a00) gives 00002a00-0000-1000-8000-00805f9b34fb.
        return UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", value));
    }

    private static UUID wedo(int value) {
        // Same pattern as uuid16, on the WeDo base: wedo(0x1523) gives
        // 00001523-1212-efde-1523-785feabcd123.
        return UUID.fromString(String.format("%08x-1212-efde-1523-785feabcd123", value));
    }
}
