package com.prinerex.libsbrick.command.lego.wedo2;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/**
 * Plays a tone on the hub's piezo: [port, 0x02, 0x04, frequency u16 LE, duration ms u16 LE].
 */
public class PlayTone extends WriteCharacteristic {

    public PlayTone(int port, int frequency, int durationMs) {
        super(UUIDs.WEDO2_IO_SERVICE_UUID, UUIDs.WEDO2_OUTPUT_COMMAND_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                new byte[]{(byte) port, 0x02, 0x04,
                        (byte) frequency, (byte) (frequency >> 8),
                        (byte) durationMs, (byte) (durationMs >> 8)});
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
