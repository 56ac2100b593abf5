package com.prinerex.libsbrick.command.lego.wedo2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/**
 * Sets the input format of a port: [0x01, 0x02, port, type, mode, delta u32 LE, unit, notify].
 * Like the LPF2 port set-up, delta is sent as the bits of the float (MIN_VALUE = 1).
 */
public class SetInputFormat extends WriteCharacteristic {

    public SetInputFormat(int port, int typeId, int mode, float delta, int unit, boolean notify) {
        super(UUIDs.WEDO2_IO_SERVICE_UUID, UUIDs.WEDO2_INPUT_COMMAND_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                mkData(port, typeId, mode, delta, unit, notify));
    }

    private static byte[] mkData(int port, int typeId, int mode, float delta, int unit, boolean notify) {
        int deltaBits = Float.floatToRawIntBits(delta);
        return new byte[]{0x01, 0x02, (byte) port, (byte) typeId, (byte) mode,
                (byte) deltaBits, (byte) (deltaBits >> 8), (byte) (deltaBits >> 16), (byte) (deltaBits >> 24),
                (byte) unit, (byte) (notify ? 1 : 0)};
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
