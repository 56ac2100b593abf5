package com.prinerex.libsbrick;

/**
 * One axis of a game controller; values go to its listener once started.
 */
public interface GamepadAxis {

    void setGamepadAxisListener(GamepadAxisListener gamepadAxisListener);

    void startGamepadAxis();

    interface HasSome {

        GamepadAxis[] getGamepadAxes();

    }
}
