/*
 * Holds the UUIDs for this device family. Commands are written to SERVICE_UUID and
 * CHARACTERISTIC_UUID, and the INFO_ entries are used by the revision-string reads.
 */
package com.prinerex.libsbrick.command.buwizz;

import java.util.UUID;

public class UUIDs {
    public final static UUID SERVICE_UUID = UUID.fromString("4e050000-74fb-4481-88b3-9919b1676e93");
    public final static UUID CHARACTERISTIC_UUID = UUID.fromString("000092d1-0000-1000-8000-00805f9b34fb");

    /**
     * The INFO_ entries follow the Bluetooth base UUID form and match the values in buwizz3.UUIDs.
     */
    public final static UUID INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public final static UUID INFO_HARDWARE = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public final static UUID INFO_FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
}
