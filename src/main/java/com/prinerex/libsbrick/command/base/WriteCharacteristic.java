package com.prinerex.libsbrick.command.base;

import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.Executor;

import java.util.UUID;

/**
 * Writes a fixed value to one characteristic with the given platform write type (1 = without
 * response, 2 = default). A refused write or a non-zero write status fails the command.
 */
public class WriteCharacteristic extends Command {
    protected final UUID serviceUuid;
    protected final UUID characteristicUuid;
    protected final int writeType;
    protected final byte[] data;

    public WriteCharacteristic(UUID serviceUuid, UUID characteristicUuid, int writeType, byte[] data) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.writeType = writeType;
        this.data = data;
    }

    @Override
    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    @Override
    public void execute(BleGattInterface gatt) {
        BleGattCharacteristicInterface characteristic = findCharacteristic(gatt, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            fail();
            return;
        }
        characteristic.setWriteType(writeType);
        characteristic.setValue(data);
        if (!gatt.writeCharacteristic(characteristic))
            fail();
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        processEvent(event, status, data, true);
    }

    /**
     * @param completeOnWrite true: the command completes on its write event. false: it waits for
     *                        the device's answer, the next change (notification) of the
     *                        characteristic.
     */
    public void processEvent(Executor.GattEvent event, int status, byte[] data, boolean completeOnWrite) {
        if (event == Executor.GattEvent.CHARACTERISTIC_WRITE) {
            if (status != 0)
                fail();
            else if (completeOnWrite)
                complete();
        } else if (event == Executor.GattEvent.CHARACTERISTIC_CHANGED && !completeOnWrite) {
            complete();
        }
    }
}
