package com.prinerex.libsbrick;

/**
 * Sensor whose readings go to a ProximityListener once started.
 */
public interface ProximitySensor extends Sensor {

    void setProximityListener(ProximityListener proximityListener);

    void startProximitySensor();
}
