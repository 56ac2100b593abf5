/*
 * Builds a 5-byte message that sends 0x02 for a port under type byte 0x42, written without
 * response to the characteristic in UUIDs.
 */
package com.prinerex.libsbrick.command.lego.pf2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class LockLpf2DeviceForSetup extends WriteCharacteristic {

    /**
     * Only the low 8 bits of port are sent, so 256 becomes 0.
     */
    public LockLpf2DeviceForSetup(int port) {
        super(UUIDs.SERVICE_UUID, UUIDs.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE,
                new byte[] { 0x05, 0x00, 0x42, (byte) port, 0x02 });
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }

}
