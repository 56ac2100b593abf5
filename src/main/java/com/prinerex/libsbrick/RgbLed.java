package com.prinerex.libsbrick;

/**
 * A color light, set by components or by a color index.
 */
public interface RgbLed {
    void blink(boolean on);

    /**
     * @param brightness 0..1, the same for every component
     */
    void light(double brightness);

    /**
     * Each component is 0..1.
     */
    void setColorByComponents(double r, double g, double b);

    void setColorByIndex(LegoColor color);

    interface HasOne {

        RgbLed getRgbLed();

    }
}
