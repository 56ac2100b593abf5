/*
 * Holds the UUIDs for this device family. Commands go to SERVICE_UUID and CHARACTERISTIC_UUID, and
 * the INFO_ entries are used by the hardware and firmware revision reads.
 */
package com.prinerex.libsbrick.command.buwizz3;

import java.util.UUID;

public class UUIDs {
    public final static UUID SERVICE_UUID = UUID.fromString("500592d1-74fb-4481-88b3-9919b1676e93");
    public final static UUID CHARACTERISTIC_UUID = UUID.fromString("50052901-74fb-4481-88b3-9919b1676e93");

    /**
     * These follow the Bluetooth base UUID form and match the INFO_ values in buwizz.UUIDs.
     */
    public final static UUID INFO_SERVICE = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    public final static UUID INFO_HARDWARE = UUID.fromString("00002a24-0000-1000-8000-00805f9b34fb");
    public final static UUID INFO_FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
}
