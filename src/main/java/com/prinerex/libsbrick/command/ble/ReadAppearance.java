/*
 * Reads the appearance characteristic from the generic access service. The second constructor also
 * registers a callback that is given the raw bytes that were read.
 */
package com.prinerex.libsbrick.command.ble;

import com.prinerex.libsbrick.Consumer;
import com.prinerex.libsbrick.command.base.ReadCharacteristic;

public class ReadAppearance extends ReadCharacteristic {
    /**
     * No callback is passed, so this form relies on the base class's handling of a read without
     * one.
     */
    public ReadAppearance() {
        super(UUIDs.GENERIC_ACCESS_SERVICE_UUID, UUIDs.APPEARANCE_CHR_UUID);
    }

    public ReadAppearance(Consumer<byte[]> onReadValueCallback) {
        super(UUIDs.GENERIC_ACCESS_SERVICE_UUID, UUIDs.APPEARANCE_CHR_UUID, onReadValueCallback);
    }
}
