package com.prinerex.libsbrick.command.prinerex;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/**
 * Drives channels: [0x01, (channel, direction, power)...], direction 0 forward and 1 backward,
 * power 0..255; power 0 lets the channel coast. Example: channel 1 at -128 gives {0x01, 0x01, 0x01,
 * 0x80}.
 */
public class DriveCommand extends WriteCharacteristic {

    /**
     * @param powers -255..255 for each channel, clamped
     */
    public DriveCommand(int[] channels, int[] powers) {
        super(UUIDs.SERVICE_UUID, UUIDs.COMMAND_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, mkData(channels, powers));
    }

    private static byte[] mkData(int[] channels, int[] powers) {
        final byte[] data = new byte[channels.length * 3 + 1];
        data[0] = UUIDs.OP_DRIVE;
        for (int i = 0; i < channels.length; i++) {
            final int power = Math.max(-255, Math.min(255, powers[i]));
            data[i * 3 + 1] = (byte) channels[i];
            data[i * 3 + 2] = (byte) (power < 0 ? 1 : 0);
            data[i * 3 + 3] = (byte) Math.abs(power);
        }
        return data;
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
