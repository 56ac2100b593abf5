/*
 * Host-side stand-in for a real BLE peripheral (a motor hub in the air), built on Robolectric's Bluetooth
 * shadows. Compiled with the tests and the start only.
 */
package com.galnedex.prinerex.sim;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A simulated BLE peripheral. It knows no device family: its advertisement and its GATT database come from
 * whoever sets it up. Set it up (services, values) before the app connects.
 *
 * <pre>
 * new SimPeripheral(context, "00:11:22:33:44:55")
 * addCharacteristic(service, characteristic, properties)  GATT database; notifying ones get a CCCD (0x2902)
 * setValue(characteristic, bytes)       what a read answers (a write or notification changes it, as on the shadow)
 * advertise(adv) / advertise()          stores the scan result in the shadow scanner and hands it to every active scan
 * startAdvertising(periodMs) / stopAdvertising()   advertises again every period (real time) on the main thread
 * sendNotification(characteristic, bytes)  notifies every connected gatt
 * disconnect()                          the peripheral drops the connection (DISCONNECTED to the app)
 * isConnected()
 * getWrites() / clearWrites()           every characteristic and descriptor write, in order
 * setRefuseWrites(flag)                 characteristic writes are refused (writeCharacteristic returns false)
 * setWriteListener(listener)            hears each write after the app has had its write callback
 * </pre>
 *
 * The shadows call back synchronously, inside the app's call. A connection is reported on the main Looper
 * (posted from inside connectGatt, which the app may call from any thread): the caller idles the main Looper
 * (shadowOf(Looper.getMainLooper()).idle()) to deliver it. Service discovery, reads and write callbacks come
 * inside the app's call; a notification comes inside sendNotification, on the caller's thread.
 *
 * The shadow scanner hands stored results to a new scan at startScan only when its filter list is null or a
 * filter matches; an empty filter list gets none. So a scan started with no filters hears a peripheral at its
 * next advertise(): use startAdvertising to keep it in the air (the app also counts a device gone after some
 * time without advertisements).
 */
public class SimPeripheral {
    /** The Client Characteristic Configuration descriptor that notifying characteristics carry. */
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int RSSI = -60;

    /** One write the peripheral received. */
    public static final class Write {
        /** The written characteristic, or the characteristic of the written descriptor. */
        public final UUID characteristic;
        /** The written descriptor, null for a characteristic write. */
        public final UUID descriptor;
        public final byte[] value;

        Write(UUID characteristic, UUID descriptor, byte[] value) {
            this.characteristic = characteristic;
            this.descriptor = descriptor;
            this.value = value;
        }


        /** "characteristic hex" or "characteristic/descriptor hex", e.g. "00001624-...-785feabcd123 0a0041". */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(characteristic);
            if (descriptor != null)
                sb.append('/').append(descriptor);
            sb.append(' ');
            if (value != null)
                sb.append(hex(value));
            return sb.toString();
        }
    }

    /** The bytes as lower-case hex, two digits each. */
    public static String hex(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (byte b : value)
            sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /** Hears the writes; runs on the writer's thread, inside its write call, after its write callback. */
    public interface WriteListener {
        void onWrite(SimPeripheral peripheral, Write write);
    }

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final List<BluetoothGatt> gatts = new CopyOnWriteArrayList<>();
    private final List<Write> writes = new ArrayList<>();
    private volatile boolean refuseWrites;
    private volatile WriteListener writeListener;
    private byte[] advertisement;
    private BluetoothLeScanner storedIn;
    private ScanResult stored;
    private Timer advertiser;

    /** A peripheral at the given address; the app's adapter.getRemoteDevice(address) is the same device. */
    public SimPeripheral(Context context, String address) {
        adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    public String getAddress() {
        return device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Adds a characteristic (and its primary service, the first time). Readable and writable ones get the
     * matching permissions; notifying or indicating ones get a CCCD. Returns the platform object.
     */
    public synchronized BluetoothGattCharacteristic addCharacteristic(UUID service, UUID characteristic, int properties) {
        BluetoothGattService s = null;
        for (BluetoothGattService x : services) {
            if (x.getUuid().equals(service))
                s = x;
        }
        if (s == null) {
            s = new BluetoothGattService(service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            services.add(s);
        }
        int permissions = 0;
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0)
            permissions |= BluetoothGattCharacteristic.PERMISSION_READ;
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0)
            permissions |= BluetoothGattCharacteristic.PERMISSION_WRITE;
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(characteristic, properties, permissions);
        if (notifies(c))
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        s.addCharacteristic(c);
        return c;
    }

    /** Sets what a read of the characteristic answers. */
    public void setValue(UUID characteristic, byte[] value) {
        find(characteristic).setValue(value);
    }

    /** Advertises these bytes (raw advertisement data) from now on, and once right away. */
    public void advertise(byte[] advertisement) {
        synchronized (this) {
            this.advertisement = advertisement;
        }
        advertise();
    }

    /**
     * Advertises once: replaces this peripheral's result in the shadow scanner (later scans with a null or
     * matching filter list get it at startScan) and hands it to every active scan whose filters let it through,
     * on the caller's thread. The device takes the advertised name. Nothing happens while Bluetooth is off.
     */
    public void advertise() {
        ScanResult result;
        BluetoothLeScanner scanner;
        synchronized (this) {
            ScanRecord record = ScanRecord.parseFromBytes(advertisement);
            if (record.getDeviceName() != null)
                shadowOf(device).setName(record.getDeviceName());
            scanner = adapter.getBluetoothLeScanner();
            if (scanner == null)
                return;
            result = new ScanResult(device, record, RSSI, SystemClock.elapsedRealtimeNanos());
            unstore();
            shadowOf(scanner).addScanResult(result);
            stored = result;
            storedIn = scanner;
        }
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
            if (scan.scanCallback() != null && passes(scan.scanFilters(), result))
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /** Advertises every periodMs of real time, posted to the main Looper, until stopAdvertising. */
    public synchronized void startAdvertising(long periodMs) {
        stopAdvertising();
        advertiser = new Timer("sim-advertiser-" + getAddress(), true);
        advertiser.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                main.post(SimPeripheral.this::advertise);
            }
        }, 0, periodMs);
    }

    /** Stops advertising: the periodic advertisements end and later scans no longer find the stored result. */
    public synchronized void stopAdvertising() {
        if (advertiser != null) {
            advertiser.cancel();
            advertiser = null;
        }
        unstore();
    }

    /** Notifies every connected gatt: sets the value and calls the app's onCharacteristicChanged. */
    public void sendNotification(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = find(characteristic);
        for (BluetoothGatt gatt : gatts) {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            if (sg.isConnected() && !sg.isClosed()) {
                c.setValue(value);
                sg.getGattCallback().onCharacteristicChanged(gatt, c, value);
            }
        }
    }

    /** Drops every connection: the app hears DISCONNECTED on the caller's thread. */
    public void disconnect() {
        for (BluetoothGatt gatt : gatts)
            shadowOf(gatt).notifyDisconnection(getAddress());
    }

    /** Whether some gatt of the app is connected to this peripheral and not closed. */
    public boolean isConnected() {
        for (BluetoothGatt gatt : gatts) {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            if (sg.isConnected() && !sg.isClosed())
                return true;
        }
        return false;
    }

    /** A copy of the writes received so far, oldest first. */
    public List<Write> getWrites() {
        synchronized (writes) {
            return new ArrayList<>(writes);
        }
    }

    public void clearWrites() {
        synchronized (writes) {
            writes.clear();
        }
    }

    /** While set, writeCharacteristic is refused (returns false, no callback, nothing recorded). */
    public void setRefuseWrites(boolean refuse) {
        refuseWrites = refuse;
        for (BluetoothGatt gatt : gatts)
            shadowOf(gatt).setWriteCharacteristicResult(refuse ? BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED : 0);
    }

    /** Sets (or with null removes) the one write listener. */
    public void setWriteListener(WriteListener listener) {
        writeListener = listener;
    }

    /** Runs inside the app's connectGatt, after the shadow gatt has the app's callback. */
    private void onConnect(BluetoothGatt gatt) {
        final ShadowBluetoothGatt sg = shadowOf(gatt);
        synchronized (this) {
            for (BluetoothGattService s : services) {
                sg.addDiscoverableService(s);
                for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                    if (notifies(c))
                        sg.allowCharacteristicNotification(c);
                }
            }
        }
        if (refuseWrites)
            sg.setWriteCharacteristicResult(BluetoothStatusCodes.ERROR_GATT_WRITE_NOT_ALLOWED);
        sg.setGattCallback(new Recorder(sg.getGattCallback()));
        gatts.add(gatt);
        main.post(() -> {
            if (!sg.isClosed())
                sg.notifyConnection(getAddress());
        });
    }

    private void recorded(Write write) {
        synchronized (writes) {
            writes.add(write);
        }
        WriteListener listener = writeListener;
        if (listener != null)
            listener.onWrite(this, write);
    }

    private synchronized BluetoothGattCharacteristic find(UUID characteristic) {
        for (BluetoothGattService s : services) {
            BluetoothGattCharacteristic c = s.getCharacteristic(characteristic);
            if (c != null)
                return c;
        }
        throw new IllegalArgumentException("no characteristic " + characteristic + " on " + getAddress());
    }

    private static boolean notifies(BluetoothGattCharacteristic c) {
        return (c.getProperties() & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0;
    }

    /** A scan with no filters hears everything; otherwise one filter must match. */
    private static boolean passes(List<ScanFilter> filters, ScanResult result) {
        if (filters == null || filters.isEmpty())
            return true;
        for (ScanFilter f : filters) {
            if (f.matches(result))
                return true;
        }
        return false;
    }

    /** Takes the previous result out of the shadow scanner (it has no public remove). */
    private synchronized void unstore() {
        if (stored != null) {
            Set<ScanResult> results = ReflectionHelpers.getField(shadowOf(storedIn), "scanResults");
            results.remove(stored);
            stored = null;
            storedIn = null;
        }
    }

    /** Passes every event on to the app's callback and records the writes on the way. */
    private class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;

        Recorder(BluetoothGattCallback app) {
            this.app = app;
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            Write write = new Write(characteristic.getUuid(), null, value == null ? null : value.clone());
            app.onCharacteristicWrite(gatt, characteristic, status);
            recorded(write);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            byte[] value = descriptor.getValue();
            Write write = new Write(descriptor.getCharacteristic().getUuid(), descriptor.getUuid(), value == null ? null : value.clone());
            app.onDescriptorWrite(gatt, descriptor, status);
            recorded(write);
        }

        @Override
        public void onPhyUpdate(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            app.onPhyUpdate(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onPhyRead(BluetoothGatt gatt, int txPhy, int rxPhy, int status) {
            app.onPhyRead(gatt, txPhy, rxPhy, status);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            app.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            app.onCharacteristicRead(gatt, characteristic, value, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            app.onCharacteristicChanged(gatt, characteristic, value);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorRead(gatt, descriptor, status);
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status, byte[] value) {
            app.onDescriptorRead(gatt, descriptor, status, value);
        }

        @Override
        public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
            app.onReliableWriteCompleted(gatt, status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            app.onReadRemoteRssi(gatt, rssi, status);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onServiceChanged(BluetoothGatt gatt) {
            app.onServiceChanged(gatt);
        }
    }
}
