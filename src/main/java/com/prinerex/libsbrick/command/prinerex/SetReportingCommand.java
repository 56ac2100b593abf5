package com.prinerex.libsbrick.command.prinerex;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/**
 * Chooses the measured channels the brick reports in its type-6 notifications:
 * [0x04, mask u16 LE], bit n for channel n. Example: channels 0, 8 and 14 give {0x04, 0x01, 0x41}.
 */
public class SetReportingCommand extends WriteCharacteristic {

    public SetReportingCommand(int channelMask) {
        super(UUIDs.SERVICE_UUID, UUIDs.COMMAND_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                new byte[]{UUIDs.OP_SET_REPORTING, (byte) channelMask, (byte) (channelMask >> 8)});
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
