/*
 * Tells the device how each of four ports should be driven, based on caller-given port type codes.
 * The resulting five-byte frame is written to the command characteristic, and events go to the
 * base handler with true.
 */
package com.prinerex.libsbrick.command.buwizz3;

import android.bluetooth.BluetoothGattCharacteristic;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class PortFunctionCommand extends WriteCharacteristic {
    /**
     * These are the only port type codes that change a port's byte. Any other value leaves the
     * default.
     */
    private static final int BUWIZZ3_SERVO_MOTOR = 2;
    private static final int BUWIZZ3_SMART_MOTOR = 4;

    public PortFunctionCommand(int[] ports) {
        super(
                UUIDs.SERVICE_UUID,
                UUIDs.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                mkData(ports));
    }

    private static byte[] mkData(int[] ports) {

        // Each port starts at 0x10 and is overwritten only for a recognised type.
        byte[] res = new byte[]{
                0x50, // header
                0x10,0x10,0x10,0x10 // ports
        };

        // Reads exactly ports[0] to ports[3], so fewer entries throw and extra entries are
        // ignored. For example, {4, 2, 0, 4} gives {0x50, 0x14, 0x15, 0x10, 0x14}.
        for (int i = 0; i < 4; i++){
            if (ports[i] == BUWIZZ3_SMART_MOTOR)
                res[i + 1] = 0x14;
            else if (ports[i] == BUWIZZ3_SERVO_MOTOR)
                res[i + 1] = 0x15;
        }
        return res;
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }
}
