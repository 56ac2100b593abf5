/*
 * Builds the two-byte identify write for the brick's command characteristic and completes on its
 * write event.
 */
package com.prinerex.libsbrick.command.prinerex;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/**
 * Switches the brick's identify light on or off: [0x03, 1 or 0].
 */
public class IdentifyCommand extends WriteCharacteristic {

    public IdentifyCommand(boolean on) {
        // true sends {0x03, 0x01}, false sends {0x03, 0x00}.
        super(UUIDs.SERVICE_UUID, UUIDs.COMMAND_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                new byte[]{UUIDs.OP_IDENTIFY, (byte) (on ? 1 : 0)});
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        // Passing true ends the command on the write itself, not on a later notification.
        super.processEvent(event, status, data, true);
    }
}
