/*
 * Packs a port and a 32-bit position into a fixed 11-byte message, written without response to the
 * characteristic in UUIDs.
 */
package com.prinerex.libsbrick.command.lego.pf2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class PresetEncoder extends WriteCharacteristic {

    /**
     * The position is little-endian, so -1 becomes FF FF FF FF; the bytes match StartPower except
     * for 0x02 where it sends 0x00.
     */
    public PresetEncoder(int port, int position) {
        super(UUIDs.SERVICE_UUID, UUIDs.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE,
                new byte[] { 0x0b, 0x00, -127, (byte) port, 0x10, 0x51, 0x02,
                (byte) position, (byte) (position >> 8), (byte) (position >> 16), (byte) (position >> 24) });
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }

}
