package com.prinerex.libsbrick.command.lego.pf2;

public class SetNotification extends com.prinerex.libsbrick.command.base.SetNotification {

    /**
     * Create a notification-setting command
     * @param enable whether notifications are turned on
     */
    public SetNotification(boolean enable) {
        super(UUIDs.SERVICE_UUID, UUIDs.CHARACTERISTIC_UUID, enable);
    }

}
