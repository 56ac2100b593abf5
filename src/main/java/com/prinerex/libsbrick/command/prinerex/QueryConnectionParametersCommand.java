package com.prinerex.libsbrick.command.prinerex;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

/**
 * Asks for the connection parameters: [0x05]. The brick answers with a notification holding a
 * type-4 record (CommandResponse): return code 0, then interval (1.25 ms units), latency and
 * supervision timeout (10 ms units), each u16 LE. The command itself completes on the write.
 */
public class QueryConnectionParametersCommand extends WriteCharacteristic {

    public QueryConnectionParametersCommand() {
        super(UUIDs.SERVICE_UUID, UUIDs.COMMAND_CHR_UUID, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                new byte[]{UUIDs.OP_QUERY_CONNECTION_PARAMETERS});
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
