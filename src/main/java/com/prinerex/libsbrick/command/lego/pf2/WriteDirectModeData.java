/*
 * Puts a 7-byte header holding length, port and mode in front of a caller-supplied payload, then
 * hands the result to the base class to write without response.
 */
package com.prinerex.libsbrick.command.lego.pf2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class WriteDirectModeData extends WriteCharacteristic {

    /*
     * @param mode mode the payload is written to
     */
    public WriteDirectModeData(int port, int mode, byte[] payload) {
        super(UUIDs.SERVICE_UUID, UUIDs.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, mkData(port, mode, payload));
    }

    private static byte[] mkData(final int port, final int mode, final byte[] payload) {
        // The length byte counts header plus payload, so a 2-byte payload gives 0x09, and only the
        // low 8 bits of that sum are kept; a null payload throws NullPointerException here.
        final byte[] data = new byte[7 + payload.length];
        data[0] = (byte) (7 + payload.length);
        data[1] = 0x00;
        data[2] = -127;
        data[3] = (byte) port;
        data[4] = 0x00;
        data[5] = 0x51;
        data[6] = (byte) mode;
        for (int i = 0; i < payload.length; ++i) {
            data[i+7] = payload[i];
        }
        return data;
    }
    
    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }

}
