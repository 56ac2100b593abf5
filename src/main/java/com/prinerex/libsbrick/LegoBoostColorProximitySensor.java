/*
 * Runs a color-and-proximity port device in color, proximity or combined mode. Each start method
 * registers one shared port-value listener, sends setup commands, and records the active mode.
 * Incoming values are decoded according to that mode and handed to the color or proximity
 * listener. On a GenericLegoPf2Hub all modes and infrared output work, while a LegoWedo2SmartHub
 * only receives color setup. Infrared calls update volatile fields, and many calls are merged into
 * one lazily built write command.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.command.base.LazyCommand;
import com.prinerex.libsbrick.command.lego.pf2.PortInputFormatSetupSingle;
import com.prinerex.libsbrick.command.lego.pf2.WriteDirectModeData;
import com.prinerex.libsbrick.command.lego.wedo2.SetInputFormat;

public class LegoBoostColorProximitySensor implements ColorSensor, ProximitySensor, IrTx {

    /**
     * Records the start method that ran last; stop does not reset it.
     */
    private enum Mode {
        COLOR,
        PROXIMITY,
        COLOR_PROXIMITY
    }

    private final LegoPf2Wedo2Hub hub;
    private final int portId;

    /**
     * These are the byte sizes of dataset 0 (color) and dataset 1 (proximity) inside a combined
     * value.
     */
    private static final int[] modeSizes = new int[] { 1, 1 };

    private Mode mode;

    public LegoBoostColorProximitySensor(final LegoPf2Wedo2Hub hub, final int portId) {
        this.hub = hub;
        this.portId = portId;
    }

    /**
     * Only raw codes 0, 3, 5, 7, 9 and 10 have a color, so 9 gives RED; any other code gives null,
     * and that null still reaches onColor.
     */
    private static LegoColor decodeColor(int v) {
        switch (v) {
            case 0:return LegoColor.DARK;
            case 3:return LegoColor.BLUE;
            case 5:return LegoColor.GREEN;
            case 7: return LegoColor.YELLOW;
            case 9: return LegoColor.RED;
            case 10: return LegoColor.WHITE;
        }
        return null;
    }

    private final Pf2PortValueListener pf2PortValueListener = new Pf2PortValueListener() {
        @Override
        public void onPortValueSingle(byte[] values) {
            // Values that arrive before any start method has run are dropped.
            if (mode == null) {
                return;
            }
            // COLOR_PROXIMITY has no case here, so single-mode values are ignored while combined
            // mode is active.
            switch (mode) {
                case COLOR: {
                    // Reading the field once into a local means a listener replaced concurrently
                    // is not read twice.
                    final ColorListener l = colorListener;
                    if (l == null) {
                        break;
                    }
                    l.onColor(decodeColor(Sensor.decodeLe(values)));
                    break;
                }
                case PROXIMITY: {
                    final ProximityListener l = proximityListener;
                    if (l == null) {
                        break;
                    }
                    l.onProximity(Sensor.decodeLe(values));
                    break;
                }
            }
        }

        @Override
        public void onPortValueCombined(int combModeId, byte[] values) {
            if (mode == null || mode != Mode.COLOR_PROXIMITY) {
                return;
            }

            // Dataset 0 is color and dataset 1 is proximity; a null result skips that listener.
            Integer value = Sensor.decodeCombinedValue(0, modeSizes, combModeId, values);
            if (value != null) {
                final ColorListener l = colorListener;
                if (l != null) {
                    l.onColor(decodeColor(value));
                }
            }
            value = Sensor.decodeCombinedValue(1, modeSizes, combModeId, values);
            if (value != null) {
                final ProximityListener l = proximityListener;
                if (l != null) {
                    l.onProximity(value);
                }
            }
        }
    };

    private ColorListener colorListener;

    @Override
    public void setColorListener(ColorListener colorListener) {
        this.colorListener = colorListener;
    }

    @Override
    public void startColorSensor() {
        if (hub instanceof GenericLegoPf2Hub) {
            final GenericLegoPf2Hub pf2Hub = (GenericLegoPf2Hub)hub;
            pf2Hub.addPortValueListener(portId, pf2PortValueListener);
            // Mode 0 is the dataset that onPortValueSingle decodes as a color.
            pf2Hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, Float.MIN_VALUE, true));
        } else if (hub instanceof LegoWedo2SmartHub) {
            final LegoWedo2SmartHub wedoHub = (LegoWedo2SmartHub)hub;
            wedoHub.setPortValueListener(portId, wedo2PortValueListener);
            // On this hub, values go to wedo2PortValueListener, whose onPortValue does nothing.
            wedoHub.sendCommand(new SetInputFormat(portId, 37, 0, Float.MIN_VALUE, 0, true));
        }
        // The mode is set even when the hub is neither supported type.
        this.mode = Mode.COLOR;
    }

    private ProximityListener proximityListener;

    @Override
    public void startProximitySensor() {
        if (hub instanceof GenericLegoPf2Hub) {
            final GenericLegoPf2Hub pf2Hub = (GenericLegoPf2Hub)hub;
            pf2Hub.addPortValueListener(portId, pf2PortValueListener);
            // Mode 1 is the proximity dataset; no command is sent for a LegoWedo2SmartHub.
            pf2Hub.sendCommand(new PortInputFormatSetupSingle(portId, 1, Float.MIN_VALUE, true));
        }
        this.mode = Mode.PROXIMITY;
    }

    public void startColorProximitySensor() {
        if (hub instanceof GenericLegoPf2Hub) {
            final GenericLegoPf2Hub pf2Hub = (GenericLegoPf2Hub)hub;
            pf2Hub.addPortValueListener(portId, pf2PortValueListener);
            // Combination 0 joins modes 0 and 1, both notifying, and false selects the
            // multi-update-disabled unlock.
            pf2Hub.portInputFormatSetupCombined(portId, new ModeDatasetCombination(0)
                    .addMode(new ModeDatasetCombination.Mode(0, Float.MIN_VALUE, true, 0))
                    .addMode(new ModeDatasetCombination.Mode(1, Float.MIN_VALUE, true, 0)),
            false);
        }
        this.mode = Mode.COLOR_PROXIMITY;
    }

    @Override
    public void setProximityListener(ProximityListener proximityListener) {
        this.proximityListener = proximityListener;
    }

    private final Wedo2PortValueListener wedo2PortValueListener = new Wedo2PortValueListener(1) {
        @Override
        public void onPortValue(byte[] values) {
        }
    };

    /**
     * The A and B values hold -7..7 for drive or 8 for brake, and irDriveSent marks a queued
     * command not yet built.
     */
    private volatile int irAPortVal = 0;
    private volatile int irBPortVal = 0;
    private volatile int irChannel = 0;
    private volatile boolean irDriveSent = false;

    @Override
    public void txIrDrive(int srcPort, int channel, double pwr) {
        // srcPort becomes the channel, masked to 0..3 when sent; channel picks output A (0) or B
        // (1), and any other value changes nothing but still queues a send.
        irChannel = srcPort;
        if (channel == 0) {
            // Clamps to [-1,1] and scales by 7: 0.5 gives round(3.5) = 4, while -0.5 gives
            // round(-3.5) = -3.
            irAPortVal = (int)Math.round(7 * Math.max(-1, Math.min(1, pwr)));
        }
        if (channel == 1) {
            irBPortVal = (int)Math.round(7 * Math.max(-1, Math.min(1, pwr)));
        }
        ensureIrDriveSent();
    }

    @Override
    public void txIrBrake(int srcPort, int channel) {
        irChannel = srcPort;
        if (channel == 0) {
            // 8 lies outside the drive range -7..7 and marks brake.
            irAPortVal = 8;
        }
        if (channel == 1) {
            irBPortVal = 8;
        }
        ensureIrDriveSent();
    }

    /**
     * Repeated calls before the LazyCommand is built only update fields, so the one queued command
     * sends the latest values.
     */
    private void ensureIrDriveSent() {
        // only once for multiple calls to txIrDrive
        if (irDriveSent) {
            return;
        }

        irDriveSent = true;
        if (hub instanceof GenericLegoPf2Hub) {
            hub.sendCommand(new LazyCommand(() -> {
                // Clearing the flag first means a call arriving while the command is built queues
                // a fresh command instead of being lost.
                irDriveSent = false;
                // Masking to 4 bits keeps negatives as two's complement, so -3 becomes 0xD.
                int byteA = irAPortVal & 0xF;
                int byteB = irBPortVal & 0xF;
                int chanSel = irChannel & 0x3;
                int mode = 4;
                // For A=4, B=-3 and channel 1, byte 0 is 0xD4 and byte 1 is 0x05; the data is
                // written to mode 7.
                return new WriteDirectModeData(portId, 7, new byte[] { (byte)(byteA | (byteB << 4)), (byte)(chanSel | mode)});
            }));
        }
    }

    @Override
    public void startIrTx() {
        if (hub instanceof GenericLegoPf2Hub) {
            final GenericLegoPf2Hub pf2Hub = (GenericLegoPf2Hub)hub;
            // Selects mode 7, the mode ensureIrDriveSent writes to, with notifications off.
            pf2Hub.sendCommand(new PortInputFormatSetupSingle(portId, 0x07, Float.MAX_VALUE, false));
        }
    }

    @Override
    public void stop() {
        if (hub instanceof GenericLegoPf2Hub) {
            final GenericLegoPf2Hub pf2Hub = (GenericLegoPf2Hub)hub;
            // Returns the port to mode 0 with notifications off before the listener is removed.
            pf2Hub.sendCommand(new PortInputFormatSetupSingle(portId, 0, Float.MAX_VALUE, false));
            pf2Hub.removePortValueListener(portId, pf2PortValueListener);
        } else if (hub instanceof LegoWedo2SmartHub) {
            final LegoWedo2SmartHub wedoHub = (LegoWedo2SmartHub)hub;
            wedoHub.sendCommand(new SetInputFormat(portId, 37, 0, Float.MAX_VALUE, 0, false));
            wedoHub.setPortValueListener(portId, null);
        }
    }
}
