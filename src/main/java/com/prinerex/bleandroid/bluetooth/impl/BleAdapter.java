/*
 * Adapts the platform Bluetooth adapter to the library's adapter interface, mainly to start and
 * stop Bluetooth LE scans. startScan first reaches the newer scanner API by reflection and, if
 * that API cannot be reached, falls back to the adapter's legacy LE scan call. Each library
 * callback is wrapped in the platform callback type of whichever API accepted it, and the pair is
 * kept in callbacks so stopScan can stop the scan through that same API. Both scan methods are
 * synchronized because they share callbacks and leScanner.
 */
package com.prinerex.bleandroid.bluetooth.impl;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.prinerex.libsbrick.ble.BleAdapterInterface;
import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.ble.BleScanCallbackInterface;
import com.galnedex.log.LogWriter;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class BleAdapter implements BleAdapterInterface, LogWriter {
    protected BluetoothAdapter adapter;
    protected final Context context;
    /**
     * Held as Object and reached only by reflection; each startScan that gets past the lookup
     * overwrites it, and stopScan uses it for every callback that is not a legacy one.
     */
    protected Object leScanner = null;
    /**
     * Maps each library callback to the platform wrapper made for it, either a BleScanCallback or
     * a BleBluetoothAdapterLeScanCallback; an entry means a start was attempted for that callback,
     * and stopScan removes it.
     */
    protected HashMap<BleScanCallbackInterface, Object> callbacks;

    BleAdapter(Context context, BluetoothAdapter adapter) {
        this.adapter = adapter;
        callbacks = new HashMap<BleScanCallbackInterface, Object>();
        this.context = context;
    }

    @Override
    public String getAddress() {
        return adapter.getAddress();
    }

    private boolean isReflectionException(final Exception e) {
        return e instanceof InstantiationException || e instanceof ClassNotFoundException || e instanceof IllegalAccessException || e instanceof InvocationTargetException || e instanceof NoSuchMethodException;
    }

    /**
     * A null result from getBluetoothLeScanner makes leScanner.getClass() throw a
     * NullPointerException, so that case leads to the legacy fallback as well.
     */
    private boolean isNpeException(final Exception e) {
        return e instanceof NullPointerException;
    }
    @Override
    public synchronized boolean startScan(BleScanCallbackInterface callback) {
        // Starting again with a callback that already has an entry reports success without
        // starting a second scan.
        if (callbacks.containsKey(callback))
            return true;
        try {
            // Looked up by name so that, where the method does not exist, a NoSuchMethodException
            // sends control to the legacy path instead of failing.
            Method get = adapter.getClass().getMethod("getBluetoothLeScanner");
            leScanner = get.invoke(adapter);

            Class<?> scanSettingsBuilderClass = Class.forName("android.bluetooth.le.ScanSettings$Builder");
            Method start = leScanner.getClass().getMethod("startScan", Class.forName("java.util.List"), Class.forName("android.bluetooth.le.ScanSettings"), Class.forName("android.bluetooth.le.ScanCallback"));
            {
                Object scanSettingsBuilder = scanSettingsBuilderClass.newInstance();
                scanSettingsBuilderClass.getMethod("setScanMode", int.class).invoke(scanSettingsBuilder, android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY);
                scanSettingsBuilderClass.getMethod("setCallbackType", int.class).invoke(scanSettingsBuilder, android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES);
                // result type 0: full scan results
                scanSettingsBuilderClass.getMethod("setScanResultType", int.class).invoke(scanSettingsBuilder, 0);
                // A report delay of 0 asks for each result to be delivered right away instead of
                // being batched.
                scanSettingsBuilderClass.getMethod("setReportDelay", long.class).invoke(scanSettingsBuilder, 0);
                Object scanSettings = scanSettingsBuilderClass.getMethod("build").invoke(scanSettingsBuilder);

                Object scanCallback = new BleScanCallback(context, callback);
                // Stored before the platform call; if that call fails and the fallback runs, the
                // same key is overwritten with the legacy wrapper.
                callbacks.put(callback, scanCallback);
                // An empty filter list applies no filtering. An exception thrown inside the
                // platform startScan arrives wrapped in InvocationTargetException, so it also
                // leads to the fallback.
                start.invoke(leScanner, new ArrayList<Object>(), scanSettings, scanCallback);
                return true;
            }
        } catch (Exception e) {
            // Anything other than a reflection failure or a null pointer is logged and rethrown
            // unchecked, without trying the legacy API.
            if (!(isReflectionException(e) || isNpeException(e))) {
                error("non-reflection exception " + e.getClass() + " during startScan(): " + e.getMessage());
                throw new RuntimeException(e);
            }
            BleBluetoothAdapterLeScanCallback legacyCallback = new BleBluetoothAdapterLeScanCallback(context, callback);
            callbacks.put(callback, legacyCallback);
            try {
                // fall back to the legacy BluetoothAdapter LE scan API
                Method start = adapter.getClass().getMethod("startLeScan", Class.forName("android.bluetooth.BluetoothAdapter$LeScanCallback"));
                // Returns the legacy call's own boolean, so a refused start comes back as false.
                return (boolean) start.invoke(adapter, legacyCallback);
            } catch (Exception e2) {
                e2.printStackTrace();
                if (!isReflectionException(e2))
                    throw new RuntimeException(e2);
            }
        }
        // Reached only when the legacy attempt also fails with a reflection exception.
        return false;
    }

    @Override
    public synchronized void stopScan(BleScanCallbackInterface callback) {
        if (callback == null)
            return;

        // Removing before stopping makes a second stopScan with the same callback a no-op.
        Object scanCallback = callbacks.remove(callback);
        if (scanCallback == null)
            return;

        try {
            // Each callback is stopped through the API that started it.
            if (!(scanCallback instanceof BleBluetoothAdapterLeScanCallback)) {
                Method stop = leScanner.getClass().getMethod("stopScan", Class.forName("android.bluetooth.le.ScanCallback"));
                stop.invoke(leScanner, scanCallback);
            } else {
                Method stop = adapter.getClass().getMethod("stopLeScan", Class.forName("android.bluetooth.BluetoothAdapter$LeScanCallback"));
                stop.invoke(adapter, scanCallback);
            }
        } catch (Exception e) {
            // Stop failures are printed, not thrown; the entry has already been removed either
            // way.
            e.printStackTrace();
        }
    }

    @Override
    public BleDeviceInterface getRemoteDevice(String address) {
        // Builds a new BleDevice wrapper on each call.
        return new BleDevice(context, adapter.getRemoteDevice(address));
    }

}
