/*
 * Forwards each reading that the PrinerexPlus hub hands to this object's consumer straight to the
 * proximity listener. Start registers the consumer for the port with the hub, and stop asks the
 * hub to stop the port's sensor.
 */
package com.prinerex.libsbrick;

/**
 * WeDo motion sensor on a PrinerexPlus port. Its port input reading (0..4095) is reported as it
 * comes.
 */
public class LegoWedoProximitySensor implements ProximitySensor {
    private final PrinerexPlus hub;
    private final int portId;
    private ProximityListener proximityListener;

    private final Consumer<Integer> sensorListener = new Consumer<Integer>() {
        @Override
        public void accept(Integer value) {
            // The field is copied once, so the null check and the call use one reference; with no
            // listener set, the reading is dropped.
            final ProximityListener l = proximityListener;
            if (l != null) {
                l.onProximity(value);
            }
        }
    };

    public LegoWedoProximitySensor(PrinerexPlus hub, int portId) {
        this.hub = hub;
        this.portId = portId;
    }

    @Override
    public void setProximityListener(ProximityListener proximityListener) {
        this.proximityListener = proximityListener;
    }

    @Override
    public void startProximitySensor() {
        hub.startSensor(portId, sensorListener);
    }

    @Override
    public void stop() {
        hub.stopSensor(portId);
    }
}
