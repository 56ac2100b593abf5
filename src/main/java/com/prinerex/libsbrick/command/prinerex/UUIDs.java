package com.prinerex.libsbrick.command.prinerex;

import java.util.UUID;

/**
 * The remote control service of the app's own bricks. Every command is one write (with response)
 * to COMMAND_CHR_UUID, its first byte the opcode. The brick answers through notifications of the
 * same characteristic, each a list of length-prefixed records as in its advertisement
 * ([length][type][data...], see com.galnedex.libad.galnedex.PrinerexData): type-4 records
 * (CommandResponse) answer queries, type-6 records (VoltageMeasurements) carry the measured
 * channels.
 */
public class UUIDs {
    public static final UUID SERVICE_UUID = UUID.fromString("6e3a0001-2d5b-4c8e-9f17-a04b3c5d7e90");
    public static final UUID COMMAND_CHR_UUID = UUID.fromString("6e3a0002-2d5b-4c8e-9f17-a04b3c5d7e90");

    public static final byte OP_BRAKE = 0x00;
    public static final byte OP_DRIVE = 0x01;
    public static final byte OP_SET_LEDS = 0x02;
    public static final byte OP_IDENTIFY = 0x03;
    public static final byte OP_SET_REPORTING = 0x04;
    public static final byte OP_QUERY_CONNECTION_PARAMETERS = 0x05;
}
