package com.prinerex.libsbrick.command.ota;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/** Writes one chunk of an image to the OTA data characteristic, with response. */
public class WriteOtaData extends WriteCharacteristic {

    public WriteOtaData(byte[] chunk) {
        super(UUIDs.SERVICE_UUID, UUIDs.DATA_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, chunk);
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
