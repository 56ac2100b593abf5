package com.prinerex.libsbrick.command.lego.pf2;

import com.prinerex.libsbrick.command.Executor;
import com.prinerex.libsbrick.command.base.WriteCharacteristic;

public class PresetEncoder extends WriteCharacteristic {

    public PresetEncoder(int port1, int port2) {
        super(UUIDs.SERVICE_UUID, UUIDs.CHARACTERISTIC_UUID, 1,
                new byte[] {});
    }

    @Override
    public void processEvent(Executor.GattEvent event, int status, byte[] data) {
        super.processEvent(event, status, data, true);
    }

}
