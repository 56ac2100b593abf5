/*
 * A light on a PF2 or WeDo 2.0 hub output that reuses the power-output base. light() stores a
 * power percentage and asks the base to send it. blink() makes a Blinker switch it between full
 * and zero.
 */
package com.prinerex.libsbrick;

public class LegoWedo2Light extends LegoPf2Wedo2PowerOutput implements MonochromeLed {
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

    public LegoWedo2Light(LegoPf2Wedo2Hub hub, int port) {
        super(hub, port);
    }

    @Override
    public void blink(boolean b) {
        if (b) {
            blinker.start();
        } else {
            blinker.stop();
        }
    }

    @Override
    public void light(double value) {
        // For example, 0.456 becomes 45.6 and rounds to 46. Inputs beyond ±1.0 clamp to ±100, so
        // the byte cast stays in range.
        double percent = Math.min(100.0, Math.max(-100.0, value * 100.0));
        power = (byte) Math.round(percent);
        ensureDriveSent();
    }
}
