package com.prinerex.libsbrick.command.lego.wedo2;

import com.prinerex.libsbrick.command.base.SetNotification;

/**
 * Switches the hub's sensor value notifications on or off.
 */
public class SetSensorNotification extends SetNotification {
    public SetSensorNotification(boolean enable) {
        super(UUIDs.WEDO2_IO_SERVICE_UUID, UUIDs.WEDO2_SENSOR_CHR_UUID, enable);
    }
}
