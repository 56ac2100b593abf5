package com.prinerex.libsbrick;

/**
 * Receives the state of a hub's button.
 */
public interface ButtonStatusListener {
    /**
     * RELEASED comes first: callers store the ordinal, and 0 means released.
     */
    enum ButtonStatus { RELEASED, PRESSED }

    void onButtonStatus(ButtonStatus status);
}
