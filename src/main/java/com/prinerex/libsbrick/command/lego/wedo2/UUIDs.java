/*
 * Holds the WeDo 2.0 service and characteristic UUIDs that the wedo2 commands pass to
 * WriteCharacteristic and SetNotification; each command pairs a characteristic with the service it
 * belongs to.
 */
package com.prinerex.libsbrick.command.lego.wedo2;

import java.util.UUID;

/**
 * WeDo 2.0 hub: the hub service (name, button, port type) and the IO service (sensor values, input
 * and output commands).
 */
public class UUIDs {
    public static final UUID WEDO2_HUB_SERVICE_UUID = UUID.fromString("00001523-1212-efde-1523-785feabcd123");
    public static final UUID WEDO2_NAME_CHR_UUID = UUID.fromString("00001524-1212-efde-1523-785feabcd123");
    public static final UUID BUTTON_STATUS_CHR_UUID = UUID.fromString("00001526-1212-efde-1523-785feabcd123");
    public static final UUID WEDO2_PORT_TYPE_CHR_UUID = UUID.fromString("00001527-1212-efde-1523-785feabcd123");

    /**
     * Characteristics of the IO service do not share its 4f0e prefix, so each service and
     * characteristic pair must stay as listed for findCharacteristic to find it.
     */
    public static final UUID WEDO2_IO_SERVICE_UUID = UUID.fromString("00004f0e-1212-efde-1523-785feabcd123");
    public static final UUID WEDO2_SENSOR_CHR_UUID = UUID.fromString("00001560-1212-efde-1523-785feabcd123");
    public static final UUID WEDO2_INPUT_COMMAND_CHR_UUID = UUID.fromString("00001563-1212-efde-1523-785feabcd123");
    public static final UUID WEDO2_OUTPUT_COMMAND_CHR_UUID = UUID.fromString("00001565-1212-efde-1523-785feabcd123");
}
