/*
 * Encodes a port, mode, float delta and notification flag into a 10-byte message, and blocks the
 * calling thread around the write.
 */
package com.prinerex.libsbrick.command.lego.pf2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class PortInputFormatSetupSingle extends WriteCharacteristic {

    // port / mode / delta interval / notification enabled
    public PortInputFormatSetupSingle(int port, int mode, float delta, boolean notificationEnabled) {
        super(UUIDs.SERVICE_UUID, UUIDs.CHARACTERISTIC_UUID, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, mkData(port, mode, delta, notificationEnabled));
    }

    private static byte[] mkData(int port, int mode, float delta, boolean notificationEnabled) {
        // The raw IEEE 754 bits go out little-endian: a delta of 1.0f (0x3F800000) is sent as 00
        // 00 80 3F.
        int deltaBits = Float.floatToRawIntBits(delta);
        return new byte[] { 0x0a, 0x00, 0x41, (byte) port, (byte) mode,
                (byte) deltaBits, (byte) (deltaBits >> 8), (byte) (deltaBits >> 16), (byte) (deltaBits >> 24),
                (byte) (notificationEnabled ? 1 : 0) };
    }

    @Override
    public void execute(BleGattInterface gatt) {
        // Pauses 40 ms before and again after the base write, so each call takes at least 80 ms;
        // an interrupt only ends a pause early, and the write still happens.
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) { }
        super.execute(gatt);
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) { }
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }

}
