package com.prinerex.libsbrick.command.lego.wedo2;

import com.prinerex.libsbrick.command.base.SetNotification;

/**
 * Switches the hub's button status notifications on or off.
 */
public class SetButtonNotification extends SetNotification {
    public SetButtonNotification(boolean enable) {
        super(UUIDs.WEDO2_HUB_SERVICE_UUID, UUIDs.BUTTON_STATUS_CHR_UUID, enable);
    }
}
