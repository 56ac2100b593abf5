package com.prinerex.libsbrick.command.lego.wedo2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/**
 * Sets the hub LED to a color index (LED in index mode): [port, 0x04, 0x01, index].
 */
public class LedColorCommand extends WriteCharacteristic {

    public LedColorCommand(byte port, byte colorIndex) {
        super(UUIDs.WEDO2_IO_SERVICE_UUID, UUIDs.WEDO2_OUTPUT_COMMAND_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                new byte[]{port, 0x04, 0x01, colorIndex});
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
