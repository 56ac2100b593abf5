/*
 * Reads the hardware revision characteristic. An optional callback receives the raw bytes.
 */
package com.prinerex.libsbrick.command.buwizz;

import com.prinerex.libsbrick.Consumer;
import com.prinerex.libsbrick.command.base.ReadCharacteristic;

public class ReadHardwareRevisionString extends ReadCharacteristic {
    
    public ReadHardwareRevisionString() {
        this(null);
    }

    public ReadHardwareRevisionString(Consumer<byte[]> onReadValueCallback) {
        // The service UUID comes from buwizz3.UUIDs, which holds the same value as this package's
        // INFO_SERVICE. The characteristic UUID comes from this package.
        super(com.prinerex.libsbrick.command.buwizz3.UUIDs.INFO_SERVICE, UUIDs.INFO_HARDWARE, onReadValueCallback);
    }
}
