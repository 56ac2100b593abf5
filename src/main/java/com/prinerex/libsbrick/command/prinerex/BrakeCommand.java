/*
 * Brakes any number of channels with one write to the brick's command characteristic, completing
 * on the write event.
 */
package com.prinerex.libsbrick.command.prinerex;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/**
 * Brakes channels: [0x00, channel...]. Example: channels 0 and 2 give {0x00, 0x00, 0x02}.
 */
public class BrakeCommand extends WriteCharacteristic {

    public BrakeCommand(int... channels) {
        super(UUIDs.SERVICE_UUID, UUIDs.COMMAND_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, mkData(channels));
    }

    private static byte[] mkData(int[] channels) {
        // One opcode byte plus one byte per channel; with no channels the write is just {0x00}.
        final byte[] data = new byte[channels.length + 1];
        data[0] = UUIDs.OP_BRAKE;
        for (int i = 0; i < channels.length; i++) {
            // Channels are cut to their low byte, so 256 sends 0.
            data[i + 1] = (byte) channels[i];
        }
        return data;
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
