package com.prinerex.libsbrick.command.lego.pf2;

import java.util.UUID;

public class UUIDs {
    static final UUID SERVICE_UUID = UUID.fromString("");
    static final UUID CHARACTERISTIC_UUID = UUID.fromString("");
}
