/*
 * Sends a new name as a command frame on the command characteristic, not through the generic
 * access device name characteristic. The name is UTF-8 encoded and framed with a 0x20 header.
 * Events go to the base handler with true.
 */
package com.prinerex.libsbrick.command.buwizz3;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

import java.nio.charset.Charset;

public class WriteDeviceName extends WriteCharacteristic {
    public WriteDeviceName(String name) {
        super(
                UUIDs.SERVICE_UUID,
                UUIDs.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                mkData(name));
    }

    private static byte[] mkData(String name) {

        // A null name is rejected at construction, before any frame exists.
        if (name == null)
            throw new IllegalArgumentException();

        // The length test below uses encoded bytes, not characters, so multi-byte UTF-8 characters
        // count several times.
        byte[] nameData = name.getBytes(Charset.forName("UTF-8"));
        // A trailing zero byte is added only when the encoded name is under 12 bytes. For example,
        // "Car" (3 bytes) gives 0x20 'C' 'a' 'r' 0, while a 12-byte name gives 13 bytes with no
        // terminator.
        byte[] res = new byte[nameData.length < 12 ? nameData.length + 2 : nameData.length + 1];
        res[0] = 0x20;
        System.arraycopy(nameData, 0, res, 1, nameData.length);
        return res;
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
