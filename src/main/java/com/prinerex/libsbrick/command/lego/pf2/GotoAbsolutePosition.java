/*
 * Builds a fixed 14-byte message from a port, a 32-bit target position, speed, power limit and end
 * state, then hands it to the base class to write without response to the characteristic in UUIDs.
 */
package com.prinerex.libsbrick.command.lego.pf2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class GotoAbsolutePosition extends WriteCharacteristic {

    public static final byte ENDSTATE_FLOAT = 0x00;
    public static final byte ENDSTATE_HOLD = 0x7e;
    public static final byte ENDSTATE_BRAKE = 0x7f;

    /**
     * The position goes out little-endian, so 1000 (0x3E8) is sent as E8 03 00 00; the first byte,
     * 0x0e, equals the array length.
     */
    public GotoAbsolutePosition(int port, int absolutePosition, byte speed, byte maxPower, byte endState) {
        super(UUIDs.SERVICE_UUID, UUIDs.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE,
                new byte[] { 0x0e, 0x00, -127, (byte) port, 0x10, 0x0d,
                (byte) absolutePosition, (byte) (absolutePosition >> 8), (byte) (absolutePosition >> 16), (byte) (absolutePosition >> 24),
                speed, maxPower, endState, 0x00 });
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }

}
