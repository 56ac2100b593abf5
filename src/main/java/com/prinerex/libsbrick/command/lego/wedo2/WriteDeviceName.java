/*
 * Writes raw bytes to the WeDo 2.0 name characteristic and completes as soon as the write event
 * reports status 0.
 */
package com.prinerex.libsbrick.command.lego.wedo2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/**
 * Writes the hub's name characteristic; the caller encodes the name.
 */
public class WriteDeviceName extends WriteCharacteristic {

    public WriteDeviceName(byte[] data) {
        // The array is sent as given; WriteCharacteristic sets it as the characteristic value each
        // time execute runs.
        super(UUIDs.WEDO2_HUB_SERVICE_UUID, UUIDs.WEDO2_NAME_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, data);
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
