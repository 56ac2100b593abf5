/*
 * Wraps caller-given LED bytes in a frame headed by 0x36 and writes it to the command
 * characteristic. Events go to the base handler with true.
 */
package com.prinerex.libsbrick.command.buwizz3;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class SetLedCommand extends WriteCharacteristic {

    public SetLedCommand(byte[] ledData) {
        super(
                UUIDs.SERVICE_UUID,
                UUIDs.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                mkData(ledData));
    }

    /**
     * The array is ledData.length + 2 long, but only ledData.length + 1 slots are filled. The last
     * byte stays 0, so three LED bytes become a five-byte frame ending in 0.
     */
    private static byte[] mkData(byte[] ledData) {

        byte[] res = new byte[ledData.length + 2];
        res[0] = 0x36;
        System.arraycopy(ledData, 0, res, 1, ledData.length);
        return res;
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
