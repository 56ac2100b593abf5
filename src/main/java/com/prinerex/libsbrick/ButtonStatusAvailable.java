package com.prinerex.libsbrick;

/**
 * A device that reports the state of its button.
 */
public interface ButtonStatusAvailable {
    void setButtonStatusListener(ButtonStatusListener buttonStatusListener);
}
