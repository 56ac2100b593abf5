/*
 * Exercises the libsbrick command queue over the bleandroid BLE classes against a SimPeripheral.
 * The peripheral has one characteristic that takes writes and notifications and one that can only
 * be read. connect builds a minimal AbstractDevice, connects it and idles the main looper, so the
 * connection callbacks are delivered before the tests queue commands with sendCommand. One test
 * checks that commands run in order one at a time, that a write can wait for a notification, and
 * that a LazyCommand builds its command only when its turn comes. The other checks that a refused
 * write fails just that command.
 */
package com.prinerex.libsbrick;

import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_READ;
import static android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothManager;
import android.os.Looper;

import com.galnedex.prinerex.Hubs;
import com.galnedex.prinerex.sim.SimPeripheral;
import com.prinerex.bleandroid.bluetooth.impl.BleManager;
import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.Command;
import com.prinerex.libsbrick.command.base.LazyCommand;
import com.prinerex.libsbrick.command.base.ReadCharacteristic;
import com.prinerex.libsbrick.command.base.SetNotification;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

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

/** The command queue through the bleandroid classes, against a simulated peripheral. */
@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    /**
     * UUIDs in the Bluetooth base-UUID form; CHR takes writes and notifications, READ can only be
     * read.
     */
    private static final UUID SERVICE = UUID.fromString("0000aa00-0000-1000-8000-00805f9b34fb");
    private static final UUID CHR = UUID.fromString("0000aa01-0000-1000-8000-00805f9b34fb");
    private static final UUID READ = UUID.fromString("0000aa02-0000-1000-8000-00805f9b34fb");

    private SimPeripheral peripheral;
    private Device device;

    /** The smallest device: connected once its services are discovered; AbstractDevice routes the events. */
    private static class Device extends AbstractDevice {
        Device(BleDeviceInterface bleDevice) {
            super(bleDevice);
        }

        @Override
        public String getStatusString() {
            return "";
        }

        @Override
        public void onServicesDiscovered(BleGattInterface gatt, int status) {
            // Calling connected() here is what lets connect() succeed once the simulated services
            // have been discovered.
            connected();
        }
    }

    @Before
    public void connect() {
        Application app = RuntimeEnvironment.getApplication();
        // Grants the runtime Bluetooth permissions that scanning and connecting need on recent
        // Android versions.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothManager bm = app.getSystemService(BluetoothManager.class);
        shadowOf(bm.getAdapter()).setEnabled(true);
        peripheral = new SimPeripheral(app, "00:11:22:33:44:AA");
        peripheral.addCharacteristic(SERVICE, CHR, PROPERTY_WRITE | PROPERTY_NOTIFY);
        peripheral.addCharacteristic(SERVICE, READ, PROPERTY_READ);
        // The fixed value the ReadCharacteristic in the first test must return.
        peripheral.setValue(READ, Hubs.bytes(1, 2, 3));
        BleManager ble = new BleManager(app, bm, bm.getAdapter());
        device = new Device(ble.getAdapter().getRemoteDevice(peripheral.getAddress()));
        assertTrue(device.connect(5000));
        // Runs the callbacks queued on the main looper, so the connected state is set before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(device.getConnected());
    }

    @After
    public void disconnect() {
        device.disconnect();
    }

    @Test
    public void queueRunsInOrderAndRoutesEachAnswer() throws Exception {
        // The lazy supplier writes to this list and the test thread reads it, hence the
        // synchronized list.
        final List<String> supplied = Collections.synchronizedList(new ArrayList<String>());
        final byte[][] read = new byte[1][];
        // One-element arrays let the lambdas store or read values after they are created; latest
        // holds the byte the lazy command will write.
        final int[] latest = {0x30};
        // Completes only on the peripheral's answer (a notification), not on its write.
        final WriteCharacteristic answered = new WriteCharacteristic(SERVICE, CHR, 2, Hubs.bytes(0x10)) {
            @Override
            public void processEvent(Executor.GattEvent event, int status, byte[] data) {
                processEvent(event, status, data, false);
            }
        };
        LazyCommand lazy = new LazyCommand(() -> {
            // Records the answered command's state and the write count at the moment the supplier
            // runs.
            supplied.add(answered.getState() + " " + peripheral.getWrites().size());
            return new WriteCharacteristic(SERVICE, CHR, 2, Hubs.bytes(latest[0]));
        });
        device.sendCommand(new SetNotification(SERVICE, CHR, true),
                new WriteCharacteristic(SERVICE, CHR, 1, Hubs.bytes(0x01)),
                new WriteCharacteristic(SERVICE, CHR, 2, Hubs.bytes(0x02)),
                new ReadCharacteristic(SERVICE, READ, value -> read[0] = value),
                answered, lazy);
        // Four writes are expected: the notification descriptor, 01, 02 and the answered command's
        // 10; the queue then waits for the answer.
        await(() -> peripheral.getWrites().size() >= 4);
        assertArrayEquals(Hubs.bytes(1, 2, 3), read[0]);
        // The lazy command waits for the answer and takes the value of its turn, not of its queueing.
        assertEquals(Collections.emptyList(), supplied);
        latest[0] = 0x20;
        // The answer completes 'answered' and releases the lazy command, which now writes latest
        // as 0x20, not the 0x30 it held at queueing.
        peripheral.sendNotification(CHR, Hubs.bytes(0x99));
        await(() -> peripheral.getWrites().size() == 5);
        // "COMPLETED 4" shows the supplier ran only after 'answered' had completed and after the
        // first four writes.
        assertEquals(Collections.singletonList("COMPLETED 4"), supplied);
        // Turning notifications on shows up as a write of 0100 to the CCCD, the standard value
        // that enables notifications.
        assertEquals(Arrays.asList(CHR + "/" + SimPeripheral.CCCD + " 0100", CHR + " 01", CHR + " 02", CHR + " 10",
                CHR + " 20"), Hubs.writes(peripheral));
    }

    @Test
    public void refusedWriteFailsOnlyItsCommand() throws Exception {
        peripheral.setRefuseWrites(true);
        WriteCharacteristic refused = new WriteCharacteristic(SERVICE, CHR, 2, Hubs.bytes(0x01));
        // Turning refusal off once the first command fails lets the second write go through.
        refused.on(Command.State.FAILED, c -> peripheral.setRefuseWrites(false));
        WriteCharacteristic next = new WriteCharacteristic(SERVICE, CHR, 2, Hubs.bytes(0x02));
        long start = System.currentTimeMillis();
        device.sendCommand(refused, next);
        await(() -> next.getState() == Command.State.COMPLETED);
        // The failure must come from the refusal itself, well before Executor.TIMEOUT_MS has
        // passed.
        assertTrue("failed at the refusal, not by the executor's timeout for a missing answer",
                System.currentTimeMillis() - start < Executor.TIMEOUT_MS);
        assertEquals(Command.State.FAILED, refused.getState());
        // Only the accepted write is recorded; the refused write leaves nothing in the
        // peripheral's writes.
        assertEquals(Collections.singletonList(CHR + " 02"), Hubs.writes(peripheral));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for at most 5 s and fails the test with "timed out" after that.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }
}
