/*
 * Builds a variable-length message with a port, a count and caller-supplied combination bytes,
 * using type 0x42 like the lock and unlock commands but with 0x01 in the fifth byte.
 */
package com.prinerex.libsbrick.command.lego.pf2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class SetModeAndDatasetCombinations extends WriteCharacteristic {

    public SetModeAndDatasetCombinations(final int port, final int nCombinations, byte[] combinations) {
        super(UUIDs.SERVICE_UUID, UUIDs.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, mkData(port, nCombinations, combinations));
    }

    private static byte[] mkData(int port, int nCombinations, byte[] combinations) {
        byte[] data = new byte[combinations.length + 6];
        // The 121-byte cap keeps the length byte at 127 or below, so it never turns negative; a
        // null array already throws NullPointerException one line earlier.
        if (combinations.length > 0x79) {
            throw new IllegalArgumentException("Too many mode/dataset combinations");
        }
        data[0] = (byte) (combinations.length + 6);
        data[1] = 0x00;
        data[2] = 0x42;
        data[3] = (byte)port;
        data[4] = 0x01;
        // The count is sent as given and not compared with the array length: count 1 with bytes c0
        // c1 gives 08 00 42 port 01 01 c0 c1.
        data[5] = (byte)nCombinations;
        for (int i = 0; i < combinations.length; ++i) {
            data[i + 6] = combinations[i];
        }
        return data;
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }

}
