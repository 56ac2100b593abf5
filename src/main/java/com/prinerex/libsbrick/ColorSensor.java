package com.prinerex.libsbrick;

/**
 * Sensor whose readings go to a ColorListener once started.
 */
public interface ColorSensor extends Sensor {

    void setColorListener(ColorListener colorListener);

    void startColorSensor();
}
