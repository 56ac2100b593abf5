/*
 * Packs channel and level pairs into one write to the brick's command characteristic and completes
 * on the write event.
 */
package com.prinerex.libsbrick.command.prinerex;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/**
 * Sets LED channels of a light brick: [0x02, (channel, level)...], level 0 (off) to 255 (full).
 */
public class SetLedsCommand extends WriteCharacteristic {

    /**
     * @param levels 0..255 for each channel, clamped
     */
    public SetLedsCommand(int[] channels, int[] levels) {
        super(UUIDs.SERVICE_UUID, UUIDs.COMMAND_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, mkData(channels, levels));
    }

    private static byte[] mkData(int[] channels, int[] levels) {
        // Two bytes per channel follow the opcode; levels needs at least as many entries as
        // channels, or the loop throws ArrayIndexOutOfBoundsException, and extra levels are
        // ignored.
        final byte[] data = new byte[channels.length * 2 + 1];
        data[0] = UUIDs.OP_SET_LEDS;
        for (int i = 0; i < channels.length; i++) {
            data[i * 2 + 1] = (byte) channels[i];
            // Clamping before the cast keeps 300 at 255 (0xFF) and -5 at 0 instead of wrapping.
            data[i * 2 + 2] = (byte) Math.max(0, Math.min(255, levels[i]));
        }
        return data;
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
