/*
 * A GATT service known by its UUID, whose characteristics are found by UUID or listed.
 */
package com.prinerex.libsbrick.ble;

import java.util.List;
import java.util.UUID;

public interface BleGattServiceInterface {
    BleGattCharacteristicInterface getCharacteristic(UUID uuid);

    List<BleGattCharacteristicInterface> getCharacteristics();

    UUID getUuid();
}
