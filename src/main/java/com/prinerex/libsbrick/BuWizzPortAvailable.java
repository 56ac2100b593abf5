package com.prinerex.libsbrick;

/**
 * A BuWizz hub that reports the state of each of its ports.
 */
public interface BuWizzPortAvailable {
    void setBuWizzPortListener(int portId, BuWizzPortListener buWizzPortListener);
}
