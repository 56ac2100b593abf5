/*
 * Tests the device model end to end against simulated hubs under Robolectric. setUp builds a
 * DeviceManager over a BleManager on the shadow Bluetooth adapter and starts a scan, which lets a
 * simulated peripheral's advertisement be found by address. Each test connects a hub through
 * connect(), checks the set-up writes the peripheral recorded and their order, then sends a
 * notification and checks the decoded values. await() polls because writes and callbacks can
 * arrive off the test thread; tearDown stops the scan and every simulated hub.
 */
package com.prinerex.libsbrick;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.galnedex.libad.AdvertisementTest;
import com.galnedex.prinerex.Hubs;
import com.galnedex.prinerex.sim.SimPeripheral;
import com.prinerex.bleandroid.bluetooth.impl.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** The device model (DeviceManager, DeviceFactory, devices) over BleManager and simulated hubs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceModelTest {
    private DeviceManager manager;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions and the enabled adapter are set before the manager exists, since startScan
        // is asserted to succeed right after.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothManager bm = app.getSystemService(BluetoothManager.class);
        shadowOf(bm.getAdapter()).setEnabled(true);
        manager = new DeviceManager(new BleManager(app, bm, bm.getAdapter()), new DeviceFactory(AdvertisementTest.appChain()));
        // The scan must already run when a test advertises, because connect() looks the device up
        // by address straight after advertising; the callbacks stay empty since lookups go through
        // getDeviceByAddress.
        assertTrue(manager.startScan(new DeviceScanCallbackInterface() {
            @Override
            public void onFound(DeviceInterface device) {
            }

            @Override
            public void onFailed(int errorCode) {
            }
        }));
    }

    @After
    public void tearDown() {
        manager.stopScan();
        Hubs.stopAll();
    }

    @Test
    public void legoHubSetsUpThenReportsItsBatteryVoltage() throws Exception {
        SimPeripheral p = Hubs.lego("90:84:2B:00:00:03", Hubs.POWERED_UP_HUB);
        final LegoPoweredUpHub hub = (LegoPoweredUpHub) connect(p, Hubs.LEGO_SERVICE, Hubs.LEGO_CHR);
        // The notification set-up goes first; the remaining set-up (hub property requests) follows.
        await(() -> p.getWrites().size() >= 5);
        // The list is compared whole, so both the four property requests and their order after the
        // CCCD write are checked.
        assertEquals(Arrays.asList(Hubs.LEGO_CHR + "/" + SimPeripheral.CCCD + " 0100", Hubs.LEGO_CHR + " 0500010305",
                Hubs.LEGO_CHR + " 0500010405", Hubs.LEGO_CHR + " 0500010a05", Hubs.LEGO_CHR + " 0500010202"), Hubs.writes(p));

        // A one-element array lets the lambda write the value; it stays 0 if no notification
        // reaches the listener.
        final double[] volts = {0};
        hub.getBatteryVoltageSensor().setBatteryVoltageListener(v -> volts[0] = v);
        hub.getBatteryVoltageSensor().startBatteryVoltageSensor();
        await(() -> p.getWrites().size() >= 6);
        assertEquals(Hubs.LEGO_CHR + " 0a00413c000100000001", Hubs.writes(p).get(5));
        // Port 60 (voltage), raw 3893.
        p.sendNotification(Hubs.LEGO_CHR, Hubs.bytes(0x06, 0x00, 0x45, 0x3c, 0x35, 0x0f));
        // Raw 3893 is bytes 35 0f read low byte first (0x0f35), which the sensor turns into 9.615
        // V.
        assertEquals(9.615, volts[0], 1e-9);
    }

    @Test
    public void brickSetsUpThenReportsItsVoltages() throws Exception {
        SimPeripheral p = Hubs.prinerex();
        final Prinerex brick = (Prinerex) connect(p, Hubs.BRICK_SERVICE, Hubs.BRICK_COMMAND);
        await(() -> p.getWrites().size() >= 2);
        assertEquals(Arrays.asList(Hubs.BRICK_COMMAND + "/" + SimPeripheral.CCCD + " 0100", Hubs.BRICK_COMMAND + " 040003"),
                Hubs.writes(p));

        final double[] telemetry = new double[2];
        brick.setStateCallback(new PrinerexStateCallback() {
            @Override
            public void onTelemetryReceived(double voltage, double temperature) {
                telemetry[0] = voltage;
                telemetry[1] = temperature;
            }
        });
        // A type-6 record: channel 8 (battery, 10 mV steps) = 750, channel 9 (0.1 degree steps) = 250.
        p.sendNotification(Hubs.BRICK_COMMAND, Hubs.bytes(0x05, 0x06, 0xe8, 0x2e, 0xa9, 0x0f));
        // 750 × 10 mV = 7.5 V, and the getter and the callback must agree.
        assertEquals(7.5, brick.getBatteryVoltage(), 1e-9);
        assertEquals(7.5, telemetry[0], 1e-9);
        // 250 × 0.1 degree = 25.0 degrees.
        assertEquals(25.0, telemetry[1], 1e-9);
    }

    /**
     * Finds the hub by a scan and connects it; returns once the state callback heard connected(), checking
     * that the notification set-up (01 00 to the characteristic's CCCD) was written by then.
     */
    private AbstractDevice connect(SimPeripheral p, UUID service, UUID characteristic) throws Exception {
        // Advertising while the scan runs is what lets the manager know the address looked up
        // next.
        p.advertise();
        final AbstractDevice device = (AbstractDevice) manager.getDeviceByAddress(p.getAddress());
        final List<String> atConnected = Collections.synchronizedList(new ArrayList<String>());
        // The descriptor is read inside connected() to prove the notification set-up was written
        // before the callback fired; "nothing" records a missing value.
        device.setStateCallback(new PrinerexStateCallback() {
            @Override
            public void connected() {
                byte[] value = device.gatt.getService(service).getCharacteristic(characteristic)
                        .getDescriptor(SimPeripheral.CCCD).getValue();
                atConnected.add(value == null ? "nothing" : SimPeripheral.hex(value));
            }
        });
        assertTrue(device.connect(5000));
        // Runs callbacks posted to the main Looper, which would otherwise wait unrun under
        // Robolectric.
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !atConnected.isEmpty());
        // Exactly one connected() call, carrying 0100, is expected.
        assertEquals(Collections.singletonList("0100"), atConnected);
        assertTrue(device.getConnected());
        return device;
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for up to 5 s. The condition is checked before the deadline, so one
        // that already holds returns at once.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}
