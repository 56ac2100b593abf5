package com.prinerex.libsbrick;

/**
 * Receives plug and unplug events of a hub's ports, with the hub's own port numbers.
 */
public interface Pf2Wedo2PortEventListener {
    void onPlug(int port, int typeId);

    void onUnplug(int port);
}
