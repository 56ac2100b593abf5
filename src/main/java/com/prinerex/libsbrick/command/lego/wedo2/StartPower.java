/*
 * Builds the four-byte motor power write for one WeDo 2.0 output port; the command completes on
 * the write event.
 */
package com.prinerex.libsbrick.command.lego.wedo2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/**
 * Motor (or light) power on an output port: [port, 0x01, 0x01, power], power -100..100, 127 brakes.
 */
public class StartPower extends WriteCharacteristic {

    public StartPower(int port, byte power) {
        // The port is cut to its low byte, so values above 255 wrap, e.g. 257 sends port 1.
        super(UUIDs.WEDO2_IO_SERVICE_UUID, UUIDs.WEDO2_OUTPUT_COMMAND_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                new byte[]{(byte) port, 0x01, 0x01, power});
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
