/*
 * Writes caller-supplied bytes unchanged to the generic access device name characteristic, using
 * the default write type. Incoming GATT events go to the base class's four-argument handler with
 * the flag set to true.
 */
package com.prinerex.libsbrick.command.ble;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

import java.io.UnsupportedEncodingException;

public class WriteDeviceName extends WriteCharacteristic {
    public WriteDeviceName(byte[] data) throws UnsupportedEncodingException {
        super(UUIDs.GENERIC_ACCESS_SERVICE_UUID, UUIDs.DEVICE_NAME_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, data);
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        // Every event is routed through the overload with true.
        processEvent(event, status, data, true);
    }
}
