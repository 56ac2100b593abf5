package com.prinerex.libsbrick.command.ota;

import java.util.UUID;

/** The Silicon Labs OTA service, used by the bricks of both platforms. */
public class UUIDs {
    public static final UUID SERVICE_UUID = UUID.fromString("1d14d6ee-fd63-4fa1-bfa4-8f47b42119f0");
    public static final UUID CONTROL_UUID = UUID.fromString("f7bf3564-fb6d-4e53-88a4-5e37e0326063");
    public static final UUID DATA_UUID = UUID.fromString("984227f3-34fc-4045-a5d0-2c581f81a153");
}
