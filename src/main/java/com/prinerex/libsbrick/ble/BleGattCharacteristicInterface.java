/*
 * A characteristic's UUID, value and write type, and its descriptors, found by UUID or listed.
 */
package com.prinerex.libsbrick.ble;

import java.util.List;
import java.util.UUID;

public interface BleGattCharacteristicInterface {
    void setWriteType(int writeType);

    int getWriteType();

    void setValue(byte[] value);

    /**
     * Holds the notified bytes when passed to onCharacteristicChanged.
     */
    byte[] getValue();

    UUID getUuid();

    BleGattDescriptorInterface getDescriptor(UUID uuid);

    List<BleGattDescriptorInterface> getDescriptors();

    BleGattCharacteristicInterface getClone();
}
