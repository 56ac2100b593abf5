package com.prinerex.libsbrick.command.lego.wedo2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/**
 * Sets the hub LED to a color (LED in RGB mode): [port, 0x04, 0x03, r, g, b].
 */
public class LedRgbCommand extends WriteCharacteristic {

    public LedRgbCommand(byte port, byte r, byte g, byte b) {
        super(UUIDs.WEDO2_IO_SERVICE_UUID, UUIDs.WEDO2_OUTPUT_COMMAND_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                new byte[]{port, 0x04, 0x03, r, g, b});
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
