/*
 * Holds fixed UUIDs for the standard Generic Access and Device Information services and some of
 * their characteristics, for commands such as ReadCharacteristic to look up.
 */
package com.prinerex.libsbrick.command.ble;

import java.util.UUID;

/**
 * Standard services and characteristics on the Bluetooth base UUID.
 */
public class UUIDs {
    /**
     * Each UUID is a 16-bit assigned number placed in the base UUID, e.g. 0x1800 becomes
     * 00001800-0000-1000-8000-00805f9b34fb.
     */
    public final static UUID GENERIC_ACCESS_SERVICE_UUID = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public final static UUID DEVICE_NAME_CHR_UUID = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    public final static UUID APPEARANCE_CHR_UUID = UUID.fromString("00002a01-0000-1000-8000-00805f9b34fb");

    public final static UUID DEVICE_INFORMATION_SERVICE_UUID = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public final static UUID FIRMWARE_REVISION_STRING_UUID = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public final static UUID HARDWARE_REVISION_STRING_UUID = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    public final static UUID SOFTWARE_REVISION_STRING_UUID = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
}
