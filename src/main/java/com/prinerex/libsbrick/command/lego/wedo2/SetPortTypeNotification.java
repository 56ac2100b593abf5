package com.prinerex.libsbrick.command.lego.wedo2;

import com.prinerex.libsbrick.command.base.SetNotification;

/**
 * Switches the hub's port type (plug/unplug) notifications on or off.
 */
public class SetPortTypeNotification extends SetNotification {
    public SetPortTypeNotification(boolean enable) {
        super(UUIDs.WEDO2_HUB_SERVICE_UUID, UUIDs.WEDO2_PORT_TYPE_CHR_UUID, enable);
    }
}
