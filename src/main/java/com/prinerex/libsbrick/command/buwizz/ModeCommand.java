/*
 * Sends a mode-change frame to the command characteristic. Events are handled by the base class's
 * four-argument processEvent with true.
 */
package com.prinerex.libsbrick.command.buwizz;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class ModeCommand extends WriteCharacteristic {
    /**
     * The frame is two bytes: 0x11, then mode cut to its low 8 bits. For example, mode 2 gives
     * {0x11, 0x02}, and mode 300 (0x12C) gives {0x11, 0x2C}.
     */
    public ModeCommand(int mode) {
        super(
                UUIDs.SERVICE_UUID,
                UUIDs.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                new byte[]{0x11, (byte) mode});
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
