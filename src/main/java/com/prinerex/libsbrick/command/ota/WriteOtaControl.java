package com.prinerex.libsbrick.command.ota;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/** Writes one byte to the OTA control point: BEGIN starts an upload, END finishes it. */
public class WriteOtaControl extends WriteCharacteristic {

    public static final int BEGIN = 0x00;

    public static final int END = 0x03;

    public WriteOtaControl(int code) {
        super(UUIDs.SERVICE_UUID, UUIDs.CONTROL_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                new byte[]{(byte) code});
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
