/*
 * Reads the firmware revision string characteristic from the device information service. A caller
 * may pass a callback that receives the raw bytes.
 */
package com.prinerex.libsbrick.command.ble;

import com.prinerex.libsbrick.Consumer;
import com.prinerex.libsbrick.command.base.ReadCharacteristic;

public class ReadFirmwareRevisionString extends ReadCharacteristic {
    
    public ReadFirmwareRevisionString() {
        // Chains to the other constructor with a null callback, so both paths share one service
        // and characteristic pair.
        this(null);
    }

    public ReadFirmwareRevisionString(Consumer<byte[]> onReadValueCallback) {
        super(UUIDs.DEVICE_INFORMATION_SERVICE_UUID, UUIDs.FIRMWARE_REVISION_STRING_UUID, onReadValueCallback);
    }
}
