/*
 * Exposes a Powered Up remote as a hub with two gamepad axes, one per button group port. Each
 * axis, when started, adds its own port value listener to this hub and sends a mode-0 setup. It
 * then passes each one-byte reading to its axis listener.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;

/**
 * Powered Up remote control. Its two button groups, on ports 0 (left) and 1 (right), are gamepad
 * axes: in mode 0 each reports -1 ("-" pressed), 0 (released), 1 ("+" pressed) or 127 (the red
 * middle button), as it comes.
 */
public class LegoPoweredUpRemoteControl extends GenericLegoPf2Hub implements GamepadAxis.HasSome {

    /**
     * Built once per remote; getGamepadAxes returns this same array, so all callers share it.
     */
    private final GamepadAxis[] gamepadAxes = new GamepadAxis[]{new ButtonAxis(0), new ButtonAxis(1)};

    public LegoPoweredUpRemoteControl(BleDeviceInterface bleDevice) {
        super(bleDevice);
    }

    @Override
    public String getStatusString() {
        // An RSSI of 0 shows as ---, for example "LEGO Powered Up Remote Control ---dB".
        return "LEGO Powered Up Remote Control " + (getRssi() == 0 ? "---" : getRssi()) + "dB";
    }

    @Override
    public GamepadAxis[] getGamepadAxes() {
        return gamepadAxes;
    }

    private class ButtonAxis implements GamepadAxis {
        private final int portId;
        private GamepadAxisListener gamepadAxisListener;
        private final Pf2PortValueListener pf2PortValueListener = new Pf2PortValueListener() {
            @Override
            public void onPortValueSingle(byte[] values) {
                if (values.length != 1) {
                    return;
                }
                final GamepadAxisListener l = gamepadAxisListener;
                if (l != null) {
                    // The byte is signed, so 0xFF arrives as -1 and 127 stays 127.
                    l.onAxisValue(values[0]);
                }
            }

            @Override
            public void onPortValueCombined(int combModeId, byte[] values) {
            }
        };

        ButtonAxis(int portId) {
            this.portId = portId;
        }

        @Override
        public void setGamepadAxisListener(GamepadAxisListener gamepadAxisListener) {
            this.gamepadAxisListener = gamepadAxisListener;
        }

        @Override
        public void startGamepadAxis() {
            // Uses the enclosing hub's methods; the listener is added before the setup command
            // goes out.
            addPortValueListener(portId, pf2PortValueListener);
            sendCommand(new PortInputFormatSetupSingle(portId, 0, +Float.MIN_VALUE, true));
        }
    }
}
