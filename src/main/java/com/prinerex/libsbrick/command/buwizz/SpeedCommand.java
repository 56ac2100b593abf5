/*
 * Packs per-channel speed bytes and direction flags into one frame and writes it to the command
 * characteristic with the default write type. Events go to the base handler with true.
 */
package com.prinerex.libsbrick.command.buwizz;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class SpeedCommand extends WriteCharacteristic {

    public SpeedCommand(byte[] speed, boolean[] dir) {
        super(
                UUIDs.SERVICE_UUID,
                UUIDs.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                mkData(speed, dir));
    }

    /**
     * The frame is 0x10, then each speed byte in order, then one flags byte, so its length is
     * speed.length + 2. Four speeds give a 6-byte frame.
     */
    private static byte[] mkData(byte[] speed, boolean[] dir) {

        // Bit i is set when dir[i] is true. For example, {true, false, true} gives 0b101 = 5. The
        // compound |= narrows to a byte, so only indexes 0 to 7 can set bits.
        byte dirFlags = 0;
        for (int i = 0; i < dir.length; i++) {
            if (dir[i])
                dirFlags |= 1 << i;
        }

        byte[] res = new byte[speed.length + 2];
        res[0] = 0x10;
        System.arraycopy(speed, 0, res, 1, speed.length);
        // The flags always go in the last slot, right after the copied speeds.
        res[res.length - 1] = dirFlags;
        return res;
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
