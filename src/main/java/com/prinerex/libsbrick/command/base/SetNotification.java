/*
 * Turns notifications of one characteristic on or off in two steps: the local switch in execute,
 * then a descriptor write whose result arrives later through processEvent. Only the
 * DESCRIPTOR_WRITE event ends the command, and its status decides between complete and fail.
 */
package com.prinerex.libsbrick.command.base;

import com.prinerex.libsbrick.ble.BleGattCharacteristicInterface;
import com.prinerex.libsbrick.ble.BleGattDescriptorInterface;
import com.prinerex.libsbrick.ble.BleGattInterface;
import com.prinerex.libsbrick.command.Executor;

import java.util.UUID;

/**
 * Switches notifications of one characteristic on or off: enables them locally, then writes
 * 01 00 (or 00 00) to its client characteristic configuration descriptor (0x2902). Completes on the
 * descriptor write.
 */
public class SetNotification extends Command {
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected final UUID serviceUuid;
    protected final UUID characteristicUuid;
    protected final boolean enable;

    public SetNotification(UUID serviceUuid, UUID characteristicUuid, boolean enable) {
        this.serviceUuid = serviceUuid;
        this.characteristicUuid = characteristicUuid;
        this.enable = enable;
    }

    @Override
    public UUID getCharacteristicUuid() {
        return characteristicUuid;
    }

    @Override
    public void execute(BleGattInterface gatt) {
        BleGattCharacteristicInterface characteristic = findCharacteristic(gatt, serviceUuid, characteristicUuid);
        // Each early exit fails and returns, so no descriptor write is tried after a missing
        // characteristic or a refused local switch.
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, enable)) {
            fail();
            return;
        }
        BleGattDescriptorInterface descriptor = characteristic.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG_UUID);
        if (descriptor == null) {
            fail();
            return;
        }
        // The value is little-endian: bit 0 of the first byte enables notifications, and all zero
        // turns them off.
        descriptor.setValue(enable ? new byte[]{0x01, 0x00} : new byte[]{0x00, 0x00});
        if (!gatt.writeDescriptor(descriptor))
            fail();
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        if (event != Executor.GattEvent.DESCRIPTOR_WRITE)
            return;
        // Status 0 means the write succeeded; any other value fails the command.
        if (status == 0)
            complete();
        else
            fail();
    }
}
