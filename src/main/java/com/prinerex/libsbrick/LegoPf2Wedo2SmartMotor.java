/*
 * Drives a motor on a PF2-protocol hub either to an absolute position or at a signed speed, and
 * reports measured speed and position to listeners. The setters only clamp the inputs into
 * volatile percentage fields and call ensure*Sent. That method queues a lazy command unless its
 * flag shows one is already queued. When the supplier runs, it clears the flag and builds the
 * command from the fields as they are then, so quick repeated calls share one send carrying the
 * newest values. Every action returns without effect unless the hub is a GenericLegoPf2Hub.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.base.Command;
import com.prinerex.libsbrick.command.base.LazyCommand;
import com.prinerex.libsbrick.command.lego.pf2.GotoAbsolutePosition;
import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;
import com.prinerex.libsbrick.command.lego.pf2.PresetEncoder;
import com.prinerex.libsbrick.command.lego.pf2.StartSpeed;

public class LegoPf2Wedo2SmartMotor extends LegoPf2Wedo2Motor implements SmartMotor {
    /**
     * Percentages from 0 to 100 used by the queued goto-position command.
     */
    private volatile byte positionSpeed, positionMaxPower;
    private volatile int position;
    /**
     * speed is a signed percentage from -100 to 100; speedMaxPower runs from 0 to 100.
     */
    private volatile byte speed, speedMaxPower;

    /**
     * Byte widths of the values at dataset indices 0 and 1, which Sensor.decodeCombinedValue uses
     * to find each value inside a combined packet.
     */
    private static final int[] modeSizes = {1, 4};

    /**
     * True from the moment a command is queued until its supplier runs; calls made in that window
     * only update the fields.
     */
    private volatile boolean speedSent;
    private volatile boolean positionSent;

    private MotorPositionListener motorPositionListener = null;
    private MotorSpeedListener motorSpeedListener = null;

    private final Pf2PortValueListener pf2PortValueListener = new Pf2PortValueListener() {
        @Override
        public void onPortValueSingle(byte[] data) {
        }

        @Override
        public void onPortValueCombined(int selectedMode, byte[] data) {
            // Index 0 is delivered as a fraction of full speed: a raw value of 50 reaches the
            // listener as 0.5. A null result means the packet did not carry this value.
            Integer value = Sensor.decodeCombinedValue(0, modeSizes, selectedMode, data);
            if (value != null) {
                // Copied to a local so a concurrent setter that changes the field cannot alter it
                // between the null check and the call.
                MotorSpeedListener l = motorSpeedListener;
                if (l != null) {
                    l.onMotorSpeed(value / 100.0);
                }
            }

            value = Sensor.decodeCombinedValue(1, modeSizes, selectedMode, data);
            if (value != null) {
                MotorPositionListener l = motorPositionListener;
                if (l != null) {
                    l.onMotorPosition(value);
                }
            }
        }
    };

    public LegoPf2Wedo2SmartMotor(LegoPf2Wedo2Hub hub, int port) {
        super(hub, port);
    }

    @Override
    public void gotoPosition(int position, double speed, double maxPower) {
        if (!(hub instanceof GenericLegoPf2Hub)) {
            return;
        }

        this.position = position;
        // For example, 0.555 rounds to 56, and 1.5 clamps to 100. Negative speeds clamp to 0, so
        // only the target position sets the direction.
        this.positionSpeed = (byte) Math.max(0, Math.min(100, Math.round(speed * 100.0)));
        this.positionMaxPower = (byte) Math.max(0, Math.min(100, Math.round(maxPower * 100.0)));
        ensurePositionSent();
    }

    @Override
    public void gotoPosition(int position) {
        gotoPosition(position, 1.0, 1.0);
    }

    @Override
    public void setSpeed(double speed, double maxPower) {
        if (!(hub instanceof GenericLegoPf2Hub)) {
            return;
        }

        // Kept signed: -0.3 becomes -30. The clamp keeps the byte cast from wrapping.
        this.speed = (byte) Math.max(-100, Math.min(100, Math.round(speed * 100.0)));
        this.speedMaxPower = (byte) Math.max(0, Math.min(100, Math.round(maxPower * 100.0)));
        ensureSpeedSent();
    }

    @Override
    public void presetEncoder(int position) {
        if (hub instanceof GenericLegoPf2Hub) {
            // Sent at once; unlike speed and position, this command is not coalesced.
            hub.sendCommand(new PresetEncoder(portId, position));
        }
    }

    private void ensureSpeedSent() {
        if (speedSent) {
            return;
        }

        // Set before queueing, so a second call arriving before the supplier runs returns early
        // instead of queueing a duplicate.
        speedSent = true;
        if (hub instanceof GenericLegoPf2Hub) {
            hub.sendCommand(new LazyCommand(() -> {
                // Cleared before the command is built, so a setSpeed made after this point queues
                // a fresh command instead of being lost.
                speedSent = false;
                return new StartSpeed(portId, speed, speedMaxPower);
            }));
        }
    }

    private void ensurePositionSent() {
        if (positionSent) {
            return;
        }

        positionSent = true;
        if (hub instanceof GenericLegoPf2Hub) {
            hub.sendCommand(new LazyCommand(new Supplier<Command>() {
                @Override
                public Command get() {
                    positionSent = false;
                    return new GotoAbsolutePosition(portId, position, positionSpeed, positionMaxPower, GotoAbsolutePosition.ENDSTATE_HOLD);
                }
            }));
        }
    }

    @Override
    public void setMotorPositionListener(MotorPositionListener motorPositionListener) {
        this.motorPositionListener = motorPositionListener;
    }

    @Override
    public void setMotorSpeedListener(MotorSpeedListener motorSpeedListener) {
        this.motorSpeedListener = motorSpeedListener;
    }

    @Override
    public void startSmartMotor() {
        //Enable 2 modes
        if (!(hub instanceof GenericLegoPf2Hub)) {
            return;
        }

        GenericLegoPf2Hub hubInstance = (GenericLegoPf2Hub) hub;
        // The listener is registered before the port is subscribed, so early reports already have
        // a receiver.
        hubInstance.addPortValueListener(portId, pf2PortValueListener);

        // Subscribes the port to a combined report of modes 1 and 2, whose packets arrive at
        // onPortValueCombined.
        hubInstance.portInputFormatSetupCombined(portId, new ModeDatasetCombination(0)
                .addMode(new ModeDatasetCombination.Mode(1, Float.MIN_VALUE, true, new int[]{0}))
                .addMode(new ModeDatasetCombination.Mode(2, Float.MIN_VALUE, true, new int[]{0})), false);
    }

    @Override
    public void stop() {
        if (hub instanceof GenericLegoPf2Hub) {
            // Only switches the port back to a single-mode input format; the listener added in
            // startSmartMotor stays registered.
            hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, Float.MAX_VALUE, false));
        }
    }
}
