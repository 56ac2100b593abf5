/*
 * Reads the software revision string characteristic from the device information service. A caller
 * may pass a callback that receives the raw bytes.
 */
package com.prinerex.libsbrick.command.ble;

import com.prinerex.libsbrick.Consumer;
import com.prinerex.libsbrick.command.base.ReadCharacteristic;

public class ReadSoftwareRevisionString extends ReadCharacteristic {
    
    public ReadSoftwareRevisionString() {
        // Chains with a null callback, so the UUID pair is set in one place.
        this(null);
    }

    public ReadSoftwareRevisionString(Consumer<byte[]> onReadValueCallback) {
        super(UUIDs.DEVICE_INFORMATION_SERVICE_UUID, UUIDs.SOFTWARE_REVISION_STRING_UUID, onReadValueCallback);
    }
}
