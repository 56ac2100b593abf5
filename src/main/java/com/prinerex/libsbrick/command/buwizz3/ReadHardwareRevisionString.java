/*
 * Reads the hardware revision characteristic from the info service, and a callback receives the
 * raw bytes.
 */
package com.prinerex.libsbrick.command.buwizz3;

import com.prinerex.libsbrick.Consumer;
import com.prinerex.libsbrick.command.base.ReadCharacteristic;

public class ReadHardwareRevisionString extends ReadCharacteristic {
    public ReadHardwareRevisionString(Consumer<byte[]> onReadValueCallback) {
        super(UUIDs.INFO_SERVICE, UUIDs.INFO_HARDWARE, onReadValueCallback);
    }
}
