/*
 * Reads the device name characteristic from the generic access service. The second constructor
 * also takes a callback for the raw bytes that were read.
 */
package com.prinerex.libsbrick.command.ble;

import com.prinerex.libsbrick.Consumer;
import com.prinerex.libsbrick.command.base.ReadCharacteristic;

public class ReadDeviceName extends ReadCharacteristic {
    /**
     * Builds the read with no callback argument.
     */
    public ReadDeviceName() {
        super(UUIDs.GENERIC_ACCESS_SERVICE_UUID, UUIDs.DEVICE_NAME_CHR_UUID);
    }

    public ReadDeviceName(Consumer<byte[]> onReadValueCallback) {
        super(UUIDs.GENERIC_ACCESS_SERVICE_UUID, UUIDs.DEVICE_NAME_CHR_UUID, onReadValueCallback);
    }
}
