/*
 * Reads the hardware revision string from the device information service, with no way to attach a
 * result callback.
 */
package com.prinerex.libsbrick.command.ble;

import com.prinerex.libsbrick.command.base.ReadCharacteristic;

public class ReadHardwareRevisionString extends ReadCharacteristic {
    
    public ReadHardwareRevisionString() {
        super(UUIDs.DEVICE_INFORMATION_SERVICE_UUID, UUIDs.HARDWARE_REVISION_STRING_UUID);
    }
}
