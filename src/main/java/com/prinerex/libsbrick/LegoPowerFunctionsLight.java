/*
 * Controls a light on a Power Functions hub port by passing a drive level to the hub. Blinking is
 * delegated to a Blinker that switches between full drive (1.0) and zero.
 */
package com.prinerex.libsbrick;

public class LegoPowerFunctionsLight implements MonochromeLed {
    private final BasicPf1Hub hub;
    private final int portId;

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

    public LegoPowerFunctionsLight(BasicPf1Hub hub, int portId) {
        this.hub = hub;
        this.portId = portId;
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
        // The value is passed to the hub unchanged; this class does no clamping.
        hub.drive(portId, value);
    }
}
