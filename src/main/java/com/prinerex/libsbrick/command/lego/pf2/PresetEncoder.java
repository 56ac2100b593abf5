package com.prinerex.libsbrick.command.lego.pf2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class PresetEncoder extends WriteCharacteristic {

    public PresetEncoder(int port1, int port2) {
        super(UUIDs.SERVICE_UUID, UUIDs.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE,
                new byte[] { 0x0b, 0x00, -127, (byte) port1, 0x10, 0x51, 0x02,
                (byte) port2, (byte) (port2 >> 8), (byte) (port2 >> 16), (byte) (port2 >> 24) });
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }

}
