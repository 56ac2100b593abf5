/*
 * Builds a fixed 9-byte message with a port, speed and power limit plus a trailing zero, written
 * without response to the characteristic in UUIDs.
 */
package com.prinerex.libsbrick.command.lego.pf2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class StartSpeed extends WriteCharacteristic {

    // port, motor speed and maximum power are each sent as a single byte
    public StartSpeed(final int port, final int motorSpeed, final int maxPower) {
        // Each value is cut to one byte, so a speed of -50 goes out as 0xCE; the leading 0x09
        // equals the array length.
        super(UUIDs.SERVICE_UUID, UUIDs.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE,
                new byte[] { 0x09, 0x00, -127, (byte) port,
                0x10, 0x07, (byte) motorSpeed, (byte) maxPower, 0x00 });
    }
    
    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }

}
