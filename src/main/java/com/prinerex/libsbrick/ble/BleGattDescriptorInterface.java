/*
 * A characteristic's descriptor: its UUID, permissions and value, with a link back to its
 * characteristic.
 */
package com.prinerex.libsbrick.ble;

import java.util.UUID;

public interface BleGattDescriptorInterface {
    BleGattCharacteristicInterface getCharacteristic();

    int getPermissions();

    UUID getUuid();

    byte[] getValue();

    boolean setValue(byte[] value);
}
