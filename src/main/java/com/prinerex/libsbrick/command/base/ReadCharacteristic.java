/*
 * Reads one characteristic for the executor. execute looks up the characteristic and asks the
 * platform to read it, and processEvent ends the command when the read event arrives, passing the
 * value to the optional callback first. Other events are ignored, so only its own read result or
 * an abort finishes it.
 */
package com.prinerex.libsbrick.command.base;

import com.prinerex.libsbrick.Consumer;
import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.Executor;

import java.util.UUID;

/**
 * Reads one characteristic. The value goes to the callback (if any), then the command completes.
 * A refused read or a non-zero status fails it.
 */
public class ReadCharacteristic extends Command {
    protected final UUID serviceUuid;
    protected final UUID characteristicUuid;
    protected final Consumer<byte[]> onReadValueCallback;

    public ReadCharacteristic(UUID serviceUuid, UUID characteristicUuid) {
        this(serviceUuid, characteristicUuid, null);
    }

    public ReadCharacteristic(UUID serviceUuid, UUID characteristicUuid, Consumer<byte[]> onReadValueCallback) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.onReadValueCallback = onReadValueCallback;
    }

    @Override
    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    @Override
    public void execute(BleGattInterface gatt) {
        BleGattCharacteristicInterface characteristic = findCharacteristic(gatt, serviceUuid, characteristicUuid);
        // A missing service or characteristic, or a read the platform refuses to start, fails the
        // command at once instead of waiting for an event.
        if (characteristic == null || !gatt.readCharacteristic(characteristic))
            fail();
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        if (event != Executor.GattEvent.CHARACTERISTIC_READ)
            return;
        if (status != 0) {
            fail();
            return;
        }
        // The callback runs before complete, so the value is handled before COMPLETED listeners
        // fire; data is passed on as received.
        if (onReadValueCallback != null)
            onReadValueCallback.accept(data);
        complete();
    }
}
