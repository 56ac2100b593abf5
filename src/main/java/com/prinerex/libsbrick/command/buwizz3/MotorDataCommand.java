/*
 * Builds a fixed 21-byte motor frame from six speed values and a set of direction flags. It writes
 * the frame to the command characteristic, and events go to the base handler with true.
 */
package com.prinerex.libsbrick.command.buwizz3;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class MotorDataCommand extends WriteCharacteristic {

    public MotorDataCommand(int[] speeds, boolean[] dir) {
        super(
                UUIDs.SERVICE_UUID,
                UUIDs.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                mkData(speeds, dir));
    }

    /**
     * Reads speeds[0] through speeds[5], so a shorter array throws ArrayIndexOutOfBoundsException.
     * Entries past index 5 are ignored.
     */
    private static byte[] mkData(int[] speeds, boolean[] dir) {

        // Bit i is set for each true dir[i]. Only indexes 0 to 7 fit in the byte, because |=
        // narrows the result.
        byte dirFlags = 0;
        for (int i = 0; i < dir.length; i++) {
            if (dir[i])
                dirFlags |= 1 << i;
        }

        // Layout: header 0x31, four 32-bit speeds (16 bytes), two single-byte speeds, the flags
        // byte, and a trailing 0. For example, speeds[0] = 300 (0x12C) encodes as 2C 01 00 00, and
        // -1 encodes as FF FF FF FF. speeds[4] and speeds[5] keep only their low 8 bits, so 300
        // becomes 0x2C.
        return new byte[]{
                0x31, // header
                (byte) ((speeds[0] >>> 0 ) & 0xFF), (byte) ((speeds[0] >>> 8 ) & 0xFF), (byte) ((speeds[0] >>> 16 ) & 0xFF), (byte) ((speeds[0] >>> 24 ) & 0xFF), // first four speeds, little-endian
                (byte) ((speeds[1] >>> 0 ) & 0xFF), (byte) ((speeds[1] >>> 8 ) & 0xFF), (byte) ((speeds[1] >>> 16 ) & 0xFF), (byte) ((speeds[1] >>> 24 ) & 0xFF),
                (byte) ((speeds[2] >>> 0 ) & 0xFF), (byte) ((speeds[2] >>> 8 ) & 0xFF), (byte) ((speeds[2] >>> 16 ) & 0xFF), (byte) ((speeds[2] >>> 24 ) & 0xFF),
                (byte) ((speeds[3] >>> 0 ) & 0xFF), (byte) ((speeds[3] >>> 8 ) & 0xFF), (byte) ((speeds[3] >>> 16 ) & 0xFF), (byte) ((speeds[3] >>> 24 ) & 0xFF),

                (byte) speeds[4],
                (byte) speeds[5],

                dirFlags,
                0
        };
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
