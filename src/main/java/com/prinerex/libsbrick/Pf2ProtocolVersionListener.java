package com.prinerex.libsbrick;

/**
 * Receives the protocol version a PF2 hub reports.
 */
public interface Pf2ProtocolVersionListener {
    void onPf2ProtocolVersion(int major, int minor);
}
