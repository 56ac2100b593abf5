package com.prinerex.libsbrick;

/**
 * Receives temperatures in degrees Celsius.
 */
public interface TemperatureListener {
    void onTemperature(double temperature);
}
