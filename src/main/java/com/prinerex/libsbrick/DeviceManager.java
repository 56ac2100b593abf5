package com.prinerex.libsbrick;

import com.galnedex.libad.ByteRecord;
import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.ble.BleManagerInterface;
import com.prinerex.libsbrick.ble.BleScanCallbackInterface;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans through the Bluetooth adapter and keeps one device per address. A new address that the
 * factory recognises becomes a device and is reported through onFound; every advertisement of a
 * known address only refreshes the device's last-seen time, RSSI and advertised data.
 */
public class DeviceManager implements BleScanCallbackInterface {
    private final BleManagerInterface bleManager;
    private final DeviceFactory factory;
    private final Map<String, AbstractDevice> devices = new ConcurrentHashMap<>();
    private volatile DeviceScanCallbackInterface scanCallback;

    public DeviceManager(BleManagerInterface bleManager, DeviceFactory factory) {
        this.bleManager = bleManager;
        this.factory = factory;
    }

    /**
     * Returns what the adapter returns: whether the scan started.
     */
    public boolean startScan(DeviceScanCallbackInterface callback) {
        scanCallback = callback;
        return bleManager.getAdapter().startScan(this);
    }

    public void stopScan() {
        bleManager.getAdapter().stopScan(this);
    }

    /** Null when no device of that address was found since the list was last cleared. */
    public DeviceInterface getDeviceByAddress(String address) {
        return devices.get(address);
    }

    /** Forgets every device; the next advertisement of each is a new find. */
    public void clearDevices() {
        devices.clear();
    }

    @Override
    public void onScan(BleDeviceInterface bleDevice, int rssi, byte[] scanRecord) {
        final List<ByteRecord> elements = factory.parse(scanRecord);
        final String address = bleDevice.getAddress();
        AbstractDevice device;
        boolean found = false;
        synchronized (devices) {
            device = devices.get(address);
            if (device == null) {
                device = factory.createDevice(bleDevice, elements);
                if (device == null) {
                    return;
                }
                devices.put(address, device);
                found = true;
            }
        }
        // The device takes its advertised data before its finder sees it.
        device.onAdvertisement(rssi, elements);
        final DeviceScanCallbackInterface cb = scanCallback;
        if (found && cb != null) {
            cb.onFound(device);
        }
    }

    @Override
    public void onScanFailed(int errorCode) {
        final DeviceScanCallbackInterface cb = scanCallback;
        if (cb != null) {
            cb.onFailed(errorCode);
        }
    }
}
