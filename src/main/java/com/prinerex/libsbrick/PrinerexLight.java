/*
 * Keeps one 0..255 level per output. Each Led object, whatever outputs it spans, writes those
 * levels through setLevel, which clamps the value, marks the output changed and asks
 * ensureLedsSent for a command. At most one LazyCommand waits at a time; when it is built, it
 * takes every marked output with its current level and clears the marks. Led objects overlap, so
 * the last write to an output wins, whichever LED made it.
 */
package com.prinerex.libsbrick;

import com.prinerex.libsbrick.ble.BleDeviceInterface;
import com.prinerex.libsbrick.command.base.LazyCommand;
import com.prinerex.libsbrick.command.prinerex.SetLedsCommand;

/**
 * The light brick: LED_CHANNELS dimmable LED outputs. Each output is a MonochromeLed, each three
 * outputs in a row (0-2, 3-5, ...) an RgbLed, and all outputs together the LED that blinks to
 * identify the brick. Levels go out only while connected; levels set meanwhile in one queued
 * command's wait travel together.
 */
public class PrinerexLight extends PrinerexPlusLight {
    public static final int LED_CHANNELS = 12;

    /** 0..255 per output; changed marks the ones the next LED command carries. */
    private final int[] levels = new int[LED_CHANNELS];
    private final boolean[] changed = new boolean[LED_CHANNELS];
    /**
     * True from the moment a LazyCommand is queued until its builder runs.
     */
    private volatile boolean ledsSent = false;

    /**
     * There are 17 Led objects in all: 12 single outputs, 4 triples and one that spans all
     * outputs.
     */
    private final Led[] monochromeLeds = new Led[LED_CHANNELS];
    private final Led[] rgbLeds = new Led[LED_CHANNELS / 3];
    private final Led blinkingLed;

    public PrinerexLight(BleDeviceInterface bleDevice) {
        super(bleDevice);
        final int[] all = new int[LED_CHANNELS];
        for (int i = 0; i < LED_CHANNELS; i++) {
            monochromeLeds[i] = new Led(i);
            all[i] = i;
        }
        for (int i = 0; i < rgbLeds.length; i++) {
            // Example: i = 2 gives outputs 6, 7 and 8.
            rgbLeds[i] = new Led(3 * i, 3 * i + 1, 3 * i + 2);
        }
        blinkingLed = new Led(all);
    }

    @Override
    public String getStatusString() {
        return "Prinerex Light " + (getRssi() == 0 ? "---" : getRssi()) + "dB";
    }

    /**
     * The arrays themselves are returned, not copies.
     */
    public RgbLed[] getRgbLeds() {
        return rgbLeds;
    }

    public MonochromeLed[] getMonochromeLeds() {
        return monochromeLeds;
    }

    public MonochromeLed getBlinkingLed() {
        return blinkingLed;
    }

    /**
     * Sets outputs 0, 1, ... to the given levels, 0..1 each; extra values are ignored.
     */
    public void setLeds(double[] intensities) {
        // Example: 15 values set outputs 0 to 11, and the last three are skipped.
        for (int i = 0; i < intensities.length && i < LED_CHANNELS; i++) {
            setLevel(i, intensities[i]);
        }
    }

    /**
     * Stops blinking and forgets the levels; nothing is sent.
     */
    @Override
    public void stopDrive() {
        for (Led led : monochromeLeds) {
            led.blinker.stop();
        }
        for (Led led : rgbLeds) {
            led.blinker.stop();
        }
        blinkingLed.blinker.stop();
        // With the marks cleared, a LazyCommand still in the queue builds with no outputs.
        synchronized (levels) {
            for (int i = 0; i < LED_CHANNELS; i++) {
                levels[i] = 0;
                changed[i] = false;
            }
        }
    }

    private void setLevel(int channel, double value) {
        synchronized (levels) {
            // Example: 0.5 gives round(127.5) = 128; -0.2 gives 0 and 1.7 gives 255.
            levels[channel] = (int) Math.round(255 * Math.max(0, Math.min(1, value)));
            changed[channel] = true;
        }
        ensureLedsSent();
    }

    private void ensureLedsSent() {
        // While the brick is not connected, the marks stay set; they go out with the first command
        // queued by a later setLevel made while connected.
        if (!getConnected() || ledsSent) {
            return;
        }
        ledsSent = true;
        sendCommand(new LazyCommand(() -> {
            // The flag is cleared before the levels are read, so any level set from this point on
            // is carried either by this command or by a newly queued one.
            ledsSent = false;
            final int[] channels;
            final int[] values;
            synchronized (levels) {
                // The first pass counts the marked outputs to size the arrays, and the second
                // fills them; with only outputs 3 and 7 marked, channels is {3, 7}.
                int n = 0;
                for (int i = 0; i < LED_CHANNELS; i++) {
                    if (changed[i]) {
                        n++;
                    }
                }
                channels = new int[n];
                values = new int[n];
                n = 0;
                for (int i = 0; i < LED_CHANNELS; i++) {
                    if (changed[i]) {
                        changed[i] = false;
                        channels[n] = i;
                        values[n++] = levels[i];
                    }
                }
            }
            return new SetLedsCommand(channels, values);
        }));
    }

    /**
     * One or more outputs. As an RgbLed its first three outputs are red, green and blue.
     */
    private class Led implements MonochromeLed, RgbLed {
        private final int[] channels;
        /**
         * Blinking switches all of this LED's outputs between full and zero.
         */
        private final Blinker blinker = new Blinker() {
            @Override
            protected void turnOn() {
                light(1.0);
            }

            @Override
            protected void turnOff() {
                light(0.0);
            }
        };

        Led(int... channels) {
            this.channels = channels;
        }

        /**
         * Turning blinking off leaves the outputs off.
         */
        @Override
        public void blink(boolean on) {
            if (on) {
                blinker.start();
            } else {
                blinker.stop();
                light(0.0);
            }
        }

        @Override
        public void light(double brightness) {
            for (int channel : channels) {
                setLevel(channel, brightness);
            }
        }

        @Override
        public void setColorByComponents(double r, double g, double b) {
            final double[] components = {r, g, b};
            // Only the first three outputs are used: a one-output LED takes just r, and the
            // all-output LED colors outputs 0 to 2.
            for (int i = 0; i < channels.length && i < 3; i++) {
                setLevel(channels[i], components[i]);
            }
        }

        @Override
        public void setColorByIndex(LegoColor color) {
            // A color with no case here changes nothing; ORANGE, for example, gives levels 255,
            // 128 and 0.
            switch (color) {
                case DARK: setColorByComponents(0, 0, 0); break;
                case PINK: setColorByComponents(1, 0.4, 0.7); break;
                case PURPLE: setColorByComponents(0.5, 0, 0.5); break;
                case BLUE: setColorByComponents(0, 0, 1); break;
                case SKYBLUE: setColorByComponents(0.3, 0.7, 1); break;
                case TEAL: setColorByComponents(0, 0.5, 0.5); break;
                case GREEN: setColorByComponents(0, 1, 0); break;
                case YELLOW: setColorByComponents(1, 1, 0); break;
                case ORANGE: setColorByComponents(1, 0.5, 0); break;
                case RED: setColorByComponents(1, 0, 0); break;
                case WHITE: setColorByComponents(1, 1, 1); break;
            }
        }
    }
}
