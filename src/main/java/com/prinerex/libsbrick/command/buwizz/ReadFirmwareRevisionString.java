/*
 * Reads the firmware revision characteristic using the INFO_ identifiers in this package. An
 * optional callback receives the raw bytes.
 */
package com.prinerex.libsbrick.command.buwizz;

import com.prinerex.libsbrick.Consumer;
import com.prinerex.libsbrick.command.base.ReadCharacteristic;

/**
 * Both constructors end up here.
 */
public class ReadFirmwareRevisionString extends ReadCharacteristic {
    
    public ReadFirmwareRevisionString() {
        this(null);
    }

    public ReadFirmwareRevisionString(Consumer<byte[]> onReadValueCallback) {
        super(UUIDs.INFO_SERVICE, UUIDs.INFO_FIRMWARE, onReadValueCallback);
    }
}
