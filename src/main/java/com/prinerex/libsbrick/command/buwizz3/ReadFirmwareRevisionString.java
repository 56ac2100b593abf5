/*
 * Reads the firmware revision characteristic from the info service, and a callback receives the
 * raw bytes.
 */
package com.prinerex.libsbrick.command.buwizz3;

import com.prinerex.libsbrick.Consumer;
import com.prinerex.libsbrick.command.base.ReadCharacteristic;

public class ReadFirmwareRevisionString extends ReadCharacteristic {
    public ReadFirmwareRevisionString(Consumer<byte[]> onReadValueCallback) {
        super(UUIDs.INFO_SERVICE, UUIDs.INFO_FIRMWARE, onReadValueCallback);
    }
}
